/*
 * Stand-in for Google Play services' LocationServices, which needs the Play services app on the
 * device. Only the member the app calls; the client it hands out uses android.location.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
