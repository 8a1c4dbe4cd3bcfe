/*
 * Robolectric tests of the SMS alert: sending once from the main screen, the repeating alarm that
 * starts ServiceSendSMS, the frequency choice, and the boot reset of the alarm state. A SmsManager
 * shadow records each message in a static list. setUp registers a stub SMS service, turns
 * telephony on, stores the user name and grants location, so each test starts from the same state.
 * Messages are checked as "phone: text", alarms through the shadow AlarmManager, and state through
 * the stored "estadoAlarme" and "frequenciaEnvio" values.
 */
package com.teldevo.elocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {

    /**
     * Robolectric's SmsManager keeps only the last message; this one, set for all tests in
     * robolectric.properties, keeps every "phone: text".
     */
    @Implements(SmsManager.class)
    public static class SentSms extends ShadowSmsManager {
        /**
         * Static, so it is shared by all tests; setUp clears it before each one.
         */
        static final List<String> SENT = new ArrayList<>();

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts,
                                                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            // The parts are joined back together, so a text split for length is recorded as one
            // entry.
            SENT.add(destination + ": " + String.join("", parts));
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("UserData", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Before
    public void setUp() {
        // The phone's SMS service, which Robolectric does not register.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class,
                new Object() {
                    public IBinder asBinder() {
                        return new Binder();
                    }
                }));
        SentSms.SENT.clear();
        // Telephony is on by default; one test turns it off to reach the no-SIM toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        preferences.edit().putString("nomeUsuario", "Ana").commit();
        // SEND_SMS is not granted here. Tests that send grant it themselves, and one test relies
        // on its absence.
        Device.grantLocation();
    }

    private void addContacts() {
        DataBaseContatosActivity db = new DataBaseContatosActivity(app);
        db.addDBContatos(new GetSetContatos("Bia", "111"));
        db.addDBContatos(new GetSetContatos("Caio", "222"));
    }

    /**
     * One fix at the coordinates that expectedSms assumes.
     */
    private static MainActivity startWithFix() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.deliverFix(-23.5505, -46.6333);
        return activity;
    }

    private static String expectedSms(String phone, String time) {
        // Same subject-and-link text as the share intent, prefixed with the destination phone as
        // SentSms records it.
        return phone + ": Minha localização (Ana): " + time + "\nhttps://maps.google.com/?q=-23.5505000,-46.6333000";
    }

    @Test
    public void sendNowTextsEveryContact() {
        addContacts();
        Device.grant(Manifest.permission.SEND_SMS);
        MainActivity activity = startWithFix();
        String time = Device.text(activity, R.id.textViewUpdateTime);

        // With no frequency stored, the tap sends to every contact at once with no dialog, and the
        // button keeps its send label.
        Device.tap(activity, R.id.buttonSendSMS);

        assertEquals(List.of(expectedSms("111", time), expectedSms("222", time)), SentSms.SENT);
        assertEquals(app.getString(R.string.toast_send_sms), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.button_send_sms), Device.text(activity, R.id.buttonSendSMS));
    }

    @Test
    public void sendNowNeedsContactsPermissionAndTelephony() {
        MainActivity activity = startWithFix();
        // The checks run in order. No contacts gives a toast, then missing SEND_SMS triggers a
        // request, then missing telephony gives a toast; nothing is sent in any of them.
        Device.tap(activity, R.id.buttonSendSMS);
        assertEquals(app.getString(R.string.label_noContacts), ShadowToast.getTextOfLatestToast());

        addContacts();
        Device.tap(activity, R.id.buttonSendSMS);
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Device.grant(Manifest.permission.SEND_SMS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        Device.tap(activity, R.id.buttonSendSMS);
        assertEquals(app.getString(R.string.toast_sim_card_nao_disponivel), ShadowToast.getTextOfLatestToast());
        assertEquals(0, SentSms.SENT.size());
    }

    @Test
    public void repeatingAlertTextsFromTheAlarmUntilStopped() {
        addContacts();
        Device.grant(Manifest.permission.SEND_SMS);
        // Index 3 is the 15 min frequency: 15 × 60 × 1000 = 900000 ms.
        preferences.edit().putInt("frequenciaEnvio", 3).commit();
        MainActivity activity = startWithFix();

        Device.tap(activity, R.id.buttonSendSMS);
        // A negative answer to the confirmation, whose message names the interval, schedules no
        // alarm.
        AlertDialog dialog = Device.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("15 min"));
        assertEquals(0, alarms.getScheduledAlarms().size());

        Device.tap(activity, R.id.buttonSendSMS);
        Device.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive answer schedules a repeating RTC_WAKEUP alarm and stores estadoAlarme as 1.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(900000, alarm.getIntervalMs());
        assertEquals(1, preferences.getInt("estadoAlarme", 0));

        // The alarm's broadcast reaches the receiver, which starts the service.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceSendSMS.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent that the receiver sent, with flags 0 and start id
        // 1.
        ServiceController<ServiceSendSMS> service = Robolectric.buildService(ServiceSendSMS.class, started).create().startCommand(0, 1);
        Device.deliverFix(-23.5505, -46.6333);
        // The second fix is ignored: the messages and the notification carry the first one, after
        // which the service has stopped itself.
        Device.deliverFix(1, 1);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The notification title is the title_notification text followed by the fix time, so
        // stripping that prefix gives the time expected in each message.
        String time = shadowOf(notification).getContentTitle().toString().substring(app.getString(R.string.title_notification).length());
        assertEquals(List.of(expectedSms("111", time), expectedSms("222", time)), SentSms.SENT);
        assertEquals("Latitude: -23.5505000 - Longitude: -46.6333000", shadowOf(notification).getContentText());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // A new main screen shows the stop button, and it cancels the alarm.
        activity = startWithFix();
        assertEquals(app.getString(R.string.button_stop_sms), Device.text(activity, R.id.buttonSendSMS));
        Device.tap(activity, R.id.buttonSendSMS);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, preferences.getInt("estadoAlarme", 1));
        assertEquals(app.getString(R.string.button_send_sms), Device.text(activity, R.id.buttonSendSMS));
        assertEquals(app.getString(R.string.toast_stopped_sending_sms), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertWithNoContactsTextsAndNotifiesNoOne() {
        // No contacts are added, so the service sends no text and posts no notification for the
        // fix, yet it still stops itself.
        ServiceController<ServiceSendSMS> service = Robolectric.buildService(ServiceSendSMS.class).create().startCommand(0, 1);
        Device.deliverFix(-23.5505, -46.6333);

        assertEquals(0, SentSms.SENT.size());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void eachFrequencyRepeatsAtItsInterval() {
        addContacts();
        Device.grant(Manifest.permission.SEND_SMS);
        // Minutes per stored frequency index. The loop covers indexes 1 to 5; for example, index 5
        // gives 60 × 60 × 1000 = 3600000 ms.
        long[] minutes = {0, 5, 10, 15, 30, 60};
        for (int index = 1; index < minutes.length; index++) {
            preferences.edit().putInt("frequenciaEnvio", index).commit();
            MainActivity activity = startWithFix();
            Device.tap(activity, R.id.buttonSendSMS);
            Device.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(minutes[index] * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());
            // The second tap stops the alert and cancels the alarm, so each pass peeks at its own
            // alarm.
            Device.tap(activity, R.id.buttonSendSMS);
        }
    }

    @Test
    public void frequencyPopupChecksTheStoredChoiceAndStoresTheNewOne() {
        preferences.edit().putInt("frequenciaEnvio", 2).commit();
        MainActivity activity = startWithFix();

        // The popup shows the stored index 2 checked; clicking position 3 stores 3 and shows 15
        // min on both screens.
        Device.tap(activity, R.id.radioButtonFrequencia);
        ListView choices = Device.popupChoices(activity);
        assertTrue(((android.view.MenuItem) choices.getAdapter().getItem(2)).isChecked());
        choices.performItemClick(null, 3, 3);

        assertEquals("15 min", Device.text(activity, R.id.radioButtonFrequencia));
        assertEquals(3, preferences.getInt("frequenciaEnvio", 0));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("15 min", ((TextView) settings.findViewById(R.id.textViewValorFrequencia)).getText().toString());
    }

    @Test
    public void bootResetsTheAlarmState() {
        preferences.edit().putInt("estadoAlarme", 1).commit();

        // Once the looper idles, the boot broadcast reaches the app's receiver, which sets
        // estadoAlarme back to 0 so the main screen offers sending again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, preferences.getInt("estadoAlarme", 1));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.button_send_sms), ((Button) activity.findViewById(R.id.buttonSendSMS)).getText().toString());
    }
}
