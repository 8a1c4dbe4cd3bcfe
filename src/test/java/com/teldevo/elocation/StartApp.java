package com.teldevo.elocation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on its host here, Robolectric, as the README says:
 * mvn -B -q test -Dtest=StartApp -Dlat=-23.5505 -Dlon=-46.6333
 * The location permission is granted as a user would, MainActivity starts, the device delivers
 * one GPS fix and the texts that the main screen then shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Keeps the printout to the screen's texts: no warnings about cursors that the app leaves open.
        CloseGuard.setEnabled(false);
        Device.grantLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.deliverFix(Double.parseDouble(System.getProperty("lat", "-23.5505")),
                Double.parseDouble(System.getProperty("lon", "-46.6333")));

        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
