/*
 * Robolectric tests of the main screen. Each test builds the activity through its whole startup,
 * grants or withholds location, pushes fixes and taps through the Device helpers, and then checks
 * the text views, the toolbar item title, toasts and the intents the screen fires. The private
 * helpers start the screen, find the stop/start menu item, and check the stopped state that
 * several paths reach. They also register fake apps in the shadow package manager so that map and
 * share intents can resolve. Each test sets permissions, providers and stored preferences before
 * start(), where the screen first acts on them.
 */
package com.teldevo.elocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume and makes the activity visible, so the toolbar menu
     * exists when tests look it up.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MenuItem stopStart(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_stop_start);
    }

    /**
     * Stopped state, reached by refusing the permission rationale or the provider dialog. The
     * toast and the degrees-latitude field both carry the given message, the decimal latitude is
     * hidden, the toolbar item reads as off, and the stop message shows.
     */
    private static void assertStopped(MainActivity activity, int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(message), Device.text(activity, R.id.textViewLatitudeGraus));
        assertEquals(View.GONE, activity.findViewById(R.id.textViewLatitude).getVisibility());
        assertEquals(activity.getString(R.string.title_action_stop_start_off), stopStart(activity).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewMessageStop).getVisibility());
    }

    private static void installActivity(String packageName, IntentFilter filter) {
        // A component named <package>.Main is enough; the filter is what lets the screen's intent
        // resolve to it.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void startsAndShowsEachDeliveredFix() {
        Device.grantLocation();
        MainActivity activity = start();

        // The first fix is overwritten, which shows that a later fix replaces what is shown.
        Device.deliverFix(1, 2);
        Device.deliverFix(-23.5505, -46.6333);

        // Decimal degrees show seven places.
        assertEquals("-23.5505000", Device.text(activity, R.id.textViewLatitude));
        assertEquals("-46.6333000", Device.text(activity, R.id.textViewLongitude));
        // Worked degrees for latitude: 0.5505 × 60 = 33.03 gives 33', and 0.03 × 60 = 1.80
        // seconds; the negative sign becomes S. For longitude, 0.6333 × 60 = 37.998 gives 37', and
        // 0.998 × 60 = 59.88 seconds, with W.
        assertEquals("(23°33'1.80\" S)", Device.text(activity, R.id.textViewLatitudeGraus));
        assertEquals("(46°37'59.88\" W)", Device.text(activity, R.id.textViewLongitudeGraus));
        assertEquals("5 m", Device.text(activity, R.id.textViewPrecisao));
        // The time format is not pinned down here, only that a time is shown.
        assertEquals(false, Device.text(activity, R.id.textViewUpdateTime).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewMessageStop).getVisibility());
        assertEquals(activity.getString(R.string.title_action_stop_start_on), stopStart(activity).getTitle());
    }

    @Test
    public void toolbarTitleReadsOnItsBackground() {
        Toolbar toolbar = start().findViewById(R.id.toolbar);
        int background = ((ColorDrawable) toolbar.getBackground()).getColor();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                int title = ((TextView) toolbar.getChildAt(i)).getCurrentTextColor();
                // Contrast check: the summed RGB channels of the title and of the background, each
                // between 0 and 765, must differ by more than 300. Only the first TextView child
                // is checked.
                assertTrue(Math.abs(Color.red(title) + Color.green(title) + Color.blue(title)
                        - Color.red(background) - Color.green(background) - Color.blue(background)) > 300);
                return;
            }
        }
        // Reached only when the toolbar has no TextView child.
        throw new AssertionError("no title");
    }

    @Test
    public void degreesNameTheHemisphereOnEachSideOfZero() {
        Device.grantLocation();
        MainActivity activity = start();

        Device.deliverFix(0, 0);
        assertEquals("(0°0'0.00\" N)", Device.text(activity, R.id.textViewLatitudeGraus));
        assertEquals("(0°0'0.00\" E)", Device.text(activity, R.id.textViewLongitudeGraus));

        Device.deliverFix(-0.5, -0.5);
        assertEquals("(0°30'0.00\" S)", Device.text(activity, R.id.textViewLatitudeGraus));
        assertEquals("(0°30'0.00\" W)", Device.text(activity, R.id.textViewLongitudeGraus));
    }

    @Test
    public void locationPermissionIsRequestedAndItsRationaleCancelStops() {
        // No permission is granted here, so startup asks for fine location.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // Denied for good: the screen resumes from the request and asks no more.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The assertSame against the earlier request object proves that the second resume made no
        // new request.
        controller.pause().resume();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        // With the rationale flag set, a fresh screen shows an explanation dialog, and its
        // negative button leads to the stopped state.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        activity = start();
        Device.answerDialog(DialogInterface.BUTTON_NEGATIVE);

        assertStopped(activity, R.string.toast_message_location_permission_not_granted);
    }

    @Test
    public void providersOffAskToOpenLocationSettingsOrStop() {
        Device.grantLocation();
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With both the GPS and network providers off, startup shows a dialog that offers the
        // location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        MainActivity activity = start();
        // The positive button opens the system location settings screen.
        Device.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A second screen with the same providers, answered negatively, stops.
        activity = start();
        Device.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertStopped(activity, R.string.toast_location);
    }

    @Test
    public void stopStartItemStopsAndRestartsUpdates() {
        Device.grantLocation();
        MainActivity activity = start();
        Device.deliverFix(1, 2);

        // Stopping makes the later fix (3, 4) leave the shown latitude at the earlier 1.0000000.
        Device.tapMenu(activity, R.id.action_stop_start);
        Device.deliverFix(3, 4);
        assertEquals("1.0000000", Device.text(activity, R.id.textViewLatitude));
        assertEquals(activity.getString(R.string.title_action_stop_start_off), stopStart(activity).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewMessageStop).getVisibility());

        // The same item restarts updates, and the next fix, (5, 6), shows again.
        Device.tapMenu(activity, R.id.action_stop_start);
        Device.deliverFix(5, 6);
        assertEquals("5.0000000", Device.text(activity, R.id.textViewLatitude));
        assertEquals(View.GONE, activity.findViewById(R.id.textViewMessageStop).getVisibility());
    }

    /** In Portuguese the screen shows decimal commas; the links need dots. */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void mapsItemOpensTheShownCoordinatesWithDots() {
        Device.grantLocation();
        MainActivity activity = start();
        Device.deliverFix(-23.5505, -46.6333);
        // Under pt-rBR the shown latitude uses a decimal comma.
        assertEquals("-23,5505000", Device.text(activity, R.id.textViewLatitude));

        // With no app registered for geo: links, nothing starts and a toast reports that the map
        // is not available.
        Device.tapMenu(activity, R.id.action_maps);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.toast_mapa_nao_disponivel), ShadowToast.getTextOfLatestToast());

        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Registers an activity that answers ACTION_VIEW on the geo scheme, so the same tap now
        // resolves.
        installActivity("com.google.android.apps.maps", geo);
        Device.tapMenu(activity, R.id.action_maps);
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The geo URI keeps 0,0 as its point and puts the fix, to seven places, in q.
        assertEquals("geo:0,0?q=-23.5505000,-46.6333000", maps.getDataString());
    }

    @Test
    public void shareButtonSendsSubjectWithUserAndMapLink() throws Exception {
        // The user name goes into the same "UserData" file under "nomeUsuario"; commit() writes it
        // before the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE)
                .edit().putString("nomeUsuario", "Ana").commit();
        Device.grantLocation();
        MainActivity activity = start();
        Device.deliverFix(-23.5505, -46.6333);
        String time = Device.text(activity, R.id.textViewUpdateTime);

        // With no activity for text/plain ACTION_SEND, nothing is started and a toast says that
        // sharing is not possible.
        activity.findViewById(R.id.buttonShareLocation).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.toast_unable_share_location), ShadowToast.getTextOfLatestToast());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        installActivity("com.example.mail", send);
        activity.findViewById(R.id.buttonShareLocation).performClick();
        // Once a handler is installed, the screen starts a chooser that wraps the send intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Subject and body both carry the time shown on screen, and the body adds a maps link with
        // the coordinates to seven places.
        assertEquals("Minha localização (Ana): " + time, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hora da localização: " + time + "\nhttps://maps.google.com/?q=-23.5505000,-46.6333000",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recreatedScreenShowsTheLastFix() {
        Device.grantLocation();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Device.deliverFix(-23.5505, -46.6333);
        String time = Device.text(controller.get(), R.id.textViewUpdateTime);

        // recreate() tears the activity down and builds a new instance. No fix is delivered after
        // it, so the values below must carry over from the first instance.
        MainActivity recreated = controller.recreate().get();

        assertEquals("-23.5505000", Device.text(recreated, R.id.textViewLatitude));
        assertEquals("(46°37'59.88\" W)", Device.text(recreated, R.id.textViewLongitudeGraus));
        assertEquals(time, Device.text(recreated, R.id.textViewUpdateTime));
    }
}
