/*
 * Static helpers that drive the app under Robolectric the way a user and the phone would. They
 * grant runtime permissions, feed GPS fixes through the shadow LocationManager, click views and
 * toolbar menu items, answer the newest dialog, and dig the list out of the newest popup window.
 * Each action that can post work ends by idling the main looper. So by the time a helper returns,
 * the app's callbacks have run and the screen can be read at once.
 */
package com.teldevo.elocation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the user and the phone do in the tests: grant permissions, tap, read and deliver GPS fixes. */
final class Device {

    private Device() {
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void grantLocation() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Each fix comes 10 s after the one before: the interval that the app asks for. */
    static void deliverFix(double latitude, double longitude) {
        // Advancing the shadow clock first also moves SystemClock, so the elapsed-realtime stamp
        // set below grows with each fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Fixed accuracy of 5 m, which the tests read back from the screen as "5 m".
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(fix);
        // Runs the listener callbacks posted by simulateLocation, so the fix is already on screen
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapMenu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog shown last, and returns that dialog. */
    static AlertDialog answerDialog(int button) {
        // Fails with ClassCastException if the newest dialog is not a support AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The list of the popup menu that the activity shows last. */
    static ListView popupChoices(Activity activity) {
        // The last view added to the activity's window manager is taken as the popup; with no
        // views the index is -1 and get throws.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return findList(windows.get(windows.size() - 1));
    }

    /**
     * Depth-first search that returns the first ListView found, the view itself included, or null
     * when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
