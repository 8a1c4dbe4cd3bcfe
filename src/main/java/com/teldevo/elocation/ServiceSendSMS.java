/*
 * Gets one high-accuracy location fix, texts it as a map link to every stored contact, posts a
 * notification, and then stops itself. onCreate reads the user name from the "UserData"
 * preferences, builds the callback and the request, and asks for updates; onStartCommand asks
 * again. The callback must exist before startLocationUpdates runs, which is why onCreate creates
 * it first. The first non-null fix is formatted to seven decimals and passed to sendALL. Updates
 * are then removed and stopSelf is called, so no later fix sends again until the service is
 * started anew.
 */
package com.teldevo.elocation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServiceSendSMS extends Service {
    String TAG = "SCRIPT_EDS_Service3";

    private NotificationManager mNotificationManager;
    private static final int REQUEST_PERMISSIONS_LOCATION = 34;

    DataBaseContatosActivity serviceDB;

    private static final String preferenceFileName = "UserData";
    private static final int PREFERENCE_MODE_PRIVATE = Context.MODE_PRIVATE;
    private SharedPreferences mPreferenceSettings;
    private SharedPreferences.Editor mPreferenceEditor;
    private String mUserName;

    /**
     * Updates are requested every 10 s and accepted as often as every 5 s, but the first usable
     * fix ends the service anyway.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private LocationRequest serviceLocationRequest;
    private LocationCallback serviceLocationCallback;
    private FusedLocationProviderClient serviceFusedLocationClient;
    /**
     * Holds the last fix from the callback; it is null until the first result arrives.
     */
    private Location serviceCurrentLocation;

    /**
     * Formatted with the default locale, so in locales that use a decimal comma they hold values
     * like "-23,5505200" until returnLocale converts them.
     */
    String serviceLatitude, serviceLongitude, serviceLastUpdateTime;

    Geral mGeral;

    /**
     * Returning null means the service cannot be bound and runs only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mGeral = new Geral();

        // Uses the same "UserData" file that SettingsActivity writes, so the name entered on that
        // screen is the one put in the SMS.
        mPreferenceSettings = this.getSharedPreferences(preferenceFileName, PREFERENCE_MODE_PRIVATE);
        mPreferenceEditor = mPreferenceSettings.edit();

        // Must run after mPreferenceSettings is assigned, because it reads from it.
        getPreferencesValues_toInicializeService();

        serviceFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationCallback();
        createLocationRequest();
        startLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startLocationUpdates();
        // START_NOT_STICKY means the system does not recreate the service if it is killed before a
        // fix arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }

    private void getPreferencesValues_toInicializeService() {
        String userNameInitial = mGeral.userNameInitial;
        // "nomeUsuario" is the key SettingsActivity saves the name under; if that key is absent,
        // the value falls back to Geral's userNameInitial.
        mUserName = mPreferenceSettings.getString("nomeUsuario", userNameInitial);
    }

    /**
     * Replaces every comma with a dot, so "-23,5505200" becomes "-23.5505200". Without this, the
     * comma that separates latitude from longitude in the map URL would be ambiguous.
     */
    public String returnLocale(String coordenada) {
        String mCoordenada = coordenada;
        if (mCoordenada.contains(",")) {
            mCoordenada = mCoordenada.replace(",", ".");
        }
        return (mCoordenada);
    }

    public String returnMessageSMS(Context context, String user, String latitude, String longitude, String updateTime) {
        String msgSubject = context.getResources().getText(R.string.label_geral_subject).toString();
        String mResultSubject;
        if (!"".equals(user)) {
            mResultSubject = msgSubject + " (" + user + "): " + updateTime;
        } else {
            mResultSubject = msgSubject + " : " + updateTime;
        }
        return (mResultSubject + "\n" + "https://maps.google.com/?q=" + latitude + "," + longitude);
    }


    /**
     * Reads the fields the location callback has just filled; it is only called after
     * serviceLatitude and serviceLongitude are set.
     */
    private void sendALL() {
        String sLatitude = returnLocale(serviceLatitude);
        String sLongitude = returnLocale(serviceLongitude);
        String messageSMS = returnMessageSMS(this, mUserName, sLatitude, sLongitude, serviceLastUpdateTime);

        String TN = this.getResources().getText(R.string.title_notification).toString();
        String LAT = this.getResources().getText(R.string.label_latitude).toString() + ": ";
        String LON = this.getResources().getText(R.string.label_longitude).toString() + ": ";
        String Ticker = this.getResources().getText(R.string.label_ticker).toString();

        // The notification title is the localized title followed by the fix time; the body shows
        // both coordinates in dot-decimal form.
        String tituloNotificacao = TN + serviceLastUpdateTime;
        String descricaoMensagem = LAT + sLatitude + " - " + LON + sLongitude;

        // Nothing is sent with no contacts left, so nothing is notified either.
        if (sendSMSmessage(messageSMS)) {
            gerarNotificacao(this, new Intent(this, MainActivity.class), Ticker, tituloNotificacao, descricaoMensagem);
        }
    }


    /**
     * Returns false, sending nothing, when no contact is stored: the alarm keeps firing after the
     * last contact is deleted.
     */
    private boolean sendSMSmessage(String mMessageSMS) {
        // Numbers are collected as a string with a leading comma, e.g. ",111,222"; the string
        // stays empty when there are no contacts.
        String textPhoneNumbers = "";
        serviceDB = new DataBaseContatosActivity(this);

        List<GetSetContatos> mContatos = serviceDB.getAllDBContatos();
        for (GetSetContatos cn : mContatos) {
            textPhoneNumbers = textPhoneNumbers + "," + cn.getFone();
        }
        if (textPhoneNumbers.isEmpty()) {
            return false;
        }

        // substring(1) drops the leading comma, so ",111,222" splits into ["111", "222"].
        String[] numbers = textPhoneNumbers.substring(1).split(",");

        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage cuts the text into SMS-sized parts, and each number gets them as one
        // multipart message. Passing null intents means no sent or delivery reports come back.
        ArrayList<String> parts = smsManager.divideMessage(mMessageSMS);
        for (String s : numbers) {
            smsManager.sendMultipartTextMessage(s, null, parts, null, null);
        }
        return true;
    }

    /**
     * Builds a notification that opens the given intent when tapped and removes itself when
     * tapped.
     */
    public void gerarNotificacao(Context context, Intent intent, CharSequence ticker, CharSequence titulo, CharSequence descricao) {
        @SuppressWarnings("deprecation")
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent p = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(ticker);
        builder.setContentTitle(titulo);
        builder.setContentText(descricao);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context
                .getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(p);
        Notification n = builder.build();
        // The assignment replaces any flags the builder set with FLAG_AUTO_CANCEL alone.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        // Using a fixed id makes each new notification replace the previous one instead of
        // stacking.
        nm.notify(R.mipmap.ic_launcher, n);
    }

    private void createLocationRequest() {
        serviceLocationRequest = new LocationRequest();
        serviceLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        serviceLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        serviceLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createLocationCallback() {
        serviceLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // getLastLocation can be null, so the time is stamped here but nothing is sent
                // unless a location is present.
                serviceCurrentLocation = locationResult.getLastLocation();
                serviceLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

                if (serviceCurrentLocation != null) {
                    serviceLatitude = String.format(Locale.getDefault(), "%.7f", serviceCurrentLocation.getLatitude());
                    serviceLongitude = String.format(Locale.getDefault(), "%.7f", serviceCurrentLocation.getLongitude());

                    // The order matters: send first, then remove updates so a later fix cannot
                    // send again, then stop. onDestroy removes the same callback a second time.
                    sendALL();
                    stopLocationUpdates();
                    stopSelf();
                }
            }
        };
    }

    private void stopLocationUpdates() {
        serviceFusedLocationClient.removeLocationUpdates(serviceLocationCallback);
    }

    private void startLocationUpdates() {
        // Looper.myLooper() is the looper of the thread that calls this, here the service's main
        // thread from onCreate or onStartCommand, so callbacks are delivered there.
        serviceFusedLocationClient
                .requestLocationUpdates(serviceLocationRequest,
                        serviceLocationCallback, Looper.myLooper());
        // Only pre-fills the coordinate strings from an earlier fix, if one exists; nothing is
        // sent from here.
        if (serviceCurrentLocation != null) {
            serviceLatitude = String.format(Locale.getDefault(), "%.7f", serviceCurrentLocation.getLatitude());
            serviceLongitude = String.format(Locale.getDefault(), "%.7f", serviceCurrentLocation.getLongitude());
        }
    }
}
