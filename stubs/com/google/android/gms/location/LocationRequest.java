/*
 * Stand-in for Google Play services' LocationRequest: FusedLocationProviderClient passes its
 * interval on to LocationManager. The GPS provider it uses is the high-accuracy one, and
 * LocationManager takes no fastest interval, so those two settings change nothing here.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public void setInterval(long millis) {
        interval = millis;
    }

    public void setFastestInterval(long millis) {
    }

    public void setPriority(int priority) {
    }
}
