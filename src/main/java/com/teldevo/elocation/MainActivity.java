/*
 * Shows the device's live position from the fused location provider, lets the user share it by
 * e-mail or open it in Google Maps, and sends it by SMS to the contacts stored through
 * DataBaseContatosActivity, once or repeatedly through an AlarmManager alarm. Location updates
 * start in onResume after the permission and location-setting checks and stop in onPause. Each fix
 * flows through the LocationCallback into mCurrentLocation and then updateLocationUI. The
 * "UserData" preferences hold the user name, alert switch, send frequency index and alarm state;
 * they are read into fields in onStart and onResume and written back when the frequency or alarm
 * changes. The share, map and SMS paths all read the latitude and longitude text on screen, so
 * they use whatever the last fix displayed.
 */
package com.teldevo.elocation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The saved-instance Bundle restores only the update flag, the last fix and its time string; every
 * other setting comes back from the preferences file.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Bundle keys written in onSaveInstanceState and read in updateValuesFromBundle; both sides
     * must use the same key.
     */
    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    private TextView mTextViewUpdateTime;
    private TextView mTextViewLatitude;
    private TextView mTextViewLongitude;
    private TextView mTextViewLatitudeGraus;
    private TextView mTextViewLongitudeGraus;
    private TextView mTextViewNoContacts;
    private TextView mTextViewMessageStop;
    private TextView mTextViewPrecisao;

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult handles only
     * REQUEST_PERMISSIONS_LOCATION and hands any other code, including the SMS one, to the
     * superclass.
     */
    private static final int REQUEST_PERMISSIONS_LOCATION = 34;
    private static final int REQUEST_PERMISSIONS_SEND_SMS=0;

    /**
     * Asks for a fix about every 10 s but accepts fixes as often as every 5 s when they are
     * available; both values are applied to mLocationRequest in createLocationRequest.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    public LocationManager mLocationManager;                          // Lib of Location

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    /**
     * Last fix from the callback or the restored bundle; null until one arrives, and
     * updateLocationUI does nothing while it is null.
     */
    private Location mCurrentLocation;
    private String mLastUpdateTime;
    /**
     * Whether updates should run on resume: set true in onCreate, possibly overwritten from the
     * bundle, and switched by the stop/start menu item. It is a boxed Boolean, unboxed in the if
     * tests and in putBoolean.
     */
    private Boolean mRequestingLocationUpdates;
    /**
     * Set in onRequestPermissionsResult when the location request is refused with no rationale
     * due, and read in onResume. It is not saved in the bundle, so a recreated activity starts
     * with false.
     */
    private boolean mLocationPermissionDeniedForGood;

    private SharedPreferences mPreferenceSettings;
    /**
     * Created once from mPreferenceSettings and reused for each putInt and apply in the two
     * setters.
     */
    private SharedPreferences.Editor mPreferenceEditor;

    private static final int PREFERENCE_MODE_PRIVATE = Context.MODE_PRIVATE;
    private static final String preferenceFileName = "UserData";

    /**
     * Kept from onCreateOptionsMenu so the dialogs and updateLocationUI can switch the stop/start
     * item's title and icon; null until the menu is created.
     */
    private Menu mOptionsMenu;

    private LinearLayout mLinearLayoutAlerta;
    private RadioButton mRadioButtonFrequencia;
    private Button mButtonSendSMS;

    Geral mGeral;
    
    /**
     * Built in onClickSendDirectBySMS and read by checkSMSpermission when it sends a single SMS.
     */
    String message;                                       // message sent by SMS
    String phoneNo;
    private String mUser;                                 // nomeUsuario
    String mEmail;
    /**
     * Index 0 to 5 into array_label_freq_valor and into intervaloTempo in
     * setAlarme_toSendRepeticaoSMS; 0 means send once, any other value schedules repeats.
     */
    int frequenciaEnvio;
    /**
     * 1 shows the alert panel in onResume; any other value hides it.
     */
    int stateSwitchAlerta;
    /**
     * 0 when no repeating alarm is set, 1 after the user confirms one; it picks the Send SMS
     * button's label and what a tap on that button does.
     */
    int stateAlarme;
    /**
     * Working copy of the chosen popup index; each popup choice copies it into frequenciaEnvio.
     */
    int itemPopUpMenu;

    DataBaseContatosActivity mDB;

    /**
     * Views must be bound before updateValuesFromBundle, because a restored location makes it call
     * updateLocationUI, which writes into them. The callback and the request are built once here
     * and reused each time updates start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mGeral = new Geral();

        // Locate the UI widgets.
        mTextViewLatitude = findViewById(R.id.textViewLatitude);
        mTextViewLongitude = findViewById(R.id.textViewLongitude);
        mTextViewUpdateTime = findViewById(R.id.textViewUpdateTime);
        mTextViewLatitudeGraus = findViewById(R.id.textViewLatitudeGraus);
        mTextViewLongitudeGraus = findViewById(R.id.textViewLongitudeGraus);
        mTextViewMessageStop = findViewById(R.id.textViewMessageStop);
        mLinearLayoutAlerta = findViewById(R.id.linearLayoutAlerta);
        mButtonSendSMS = findViewById(R.id.buttonSendSMS);
        mTextViewNoContacts = findViewById(R.id.textViewNoContacts);
        mTextViewPrecisao = findViewById(R.id.textViewPrecisao);
        mRadioButtonFrequencia = findViewById(R.id.radioButtonFrequencia);

        // Get preferences and his editor
        mPreferenceSettings = getSharedPreferences(preferenceFileName, PREFERENCE_MODE_PRIVATE);
        mPreferenceEditor = mPreferenceSettings.edit();

        // Instance my Base of Data
        mDB = new DataBaseContatosActivity(this);

        // Instance o LocationManager to check and enable location
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Default before restoring: a fresh start requests updates, while a recreated activity
        // keeps what the user had chosen.
        mRequestingLocationUpdates = true;
        updateValuesFromBundle(savedInstanceState);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        createLocationCallback();
        createLocationRequest();
    }

    /**
     * Rereads the preference fields and redraws the Send SMS button and frequency label, so values
     * saved while the activity was stopped show on return.
     */
    @Override
    protected void onStart() {
        super.onStart();

        getPreferencesValues_toInicialize();
        // Set the text inside the buttons
        setButtonSendSMS(stateAlarme);
        setTextRadioButtonFrequenciaAlerta(frequenciaEnvio);
    }

    /**
     * On API 23 and later without the permission it asks and returns at once, skipping the
     * preference refresh below; that refresh then runs on the resume that follows the permission
     * dialog. Below API 23 the permission is granted at install, so only the location setting is
     * checked.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Not asked again once denied for good: each request would pause and resume this
                // activity and ask again, without end.
                if (!mLocationPermissionDeniedForGood) {
                    requestLocationPermissions();
                    return;
                }
            } else {

                // A disabled location setting only opens a dialog; updates are still requested
                // right after it.
                if (!checkLocation(mLocationManager)) {
                    enableLocation();
                }

                if (mRequestingLocationUpdates) {
                    startLocationUpdates();
                }
            }
        }
        else {
            if (!checkLocation(mLocationManager)) {
                enableLocation();
            }

            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        }

        // Read again here as well as in onStart, so the alert panel below reflects the latest
        // saved switch state.
        getPreferencesValues_toInicialize();
        setTextRadioButtonFrequenciaAlerta(frequenciaEnvio);

        // With the alert on, the no-contacts hint shows only when the contacts table is empty.
        if (stateSwitchAlerta == 1) {
            mLinearLayoutAlerta.setVisibility(View.VISIBLE);
            if (getValueNumeroContatos() > 0) {
                mTextViewNoContacts.setVisibility(View.GONE);
            }
            else {
                mTextViewNoContacts.setVisibility(View.VISIBLE);
            }
        }
        else {
            mLinearLayoutAlerta.setVisibility(View.GONE);
            mTextViewNoContacts.setVisibility(View.GONE);
        }
    }

    /**
     * Stops updates whenever the activity leaves the foreground; onResume starts them again only
     * if mRequestingLocationUpdates is still true.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * Repeated in onStop and onDestroy with the same callback object.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }

    /**
     * Keeps the menu so later code can reach the stop/start item; returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mOptionsMenu = menu;
        return true;
    }

    /**
     * Returns true for the three items handled here and defers any other item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean blnRetorno=true;
        int id = item.getItemId();

        // Settings changes take effect when this activity comes back, since onStart and onResume
        // reread the preferences.
        if (id == R.id.action_settings) {
            Intent intentSettings = new Intent(this,SettingsActivity.class);
            startActivity(intentSettings);
        }
        else if (id == R.id.action_stop_start) {                                  // Start/stop Location
            String menuTitle= item.getTitle().toString();

            // The title shows the state: while it holds the 'off' text, updates are stopped and a
            // tap starts them. Title and icon go back to 'on' only in updateLocationUI, when the
            // next fix arrives.
            if (menuTitle.contains(getResources().getText(R.string.title_action_stop_start_off))) {
                mRequestingLocationUpdates = true;

                if (Build.VERSION.SDK_INT >= 23) {

                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Unlike onResume, this ignores mLocationPermissionDeniedForGood, so the
                        // user can ask again from the menu after a final refusal.
                        requestLocationPermissions();
                    } else {

                        if (!checkLocation(mLocationManager)) {
                            enableLocation();
                        }

                        if (mRequestingLocationUpdates) {
                            startLocationUpdates();
                        }
                    }

                } else {

                    if (!checkLocation(mLocationManager)) {
                        enableLocation();
                    }

                    if (mRequestingLocationUpdates) {
                        startLocationUpdates();
                    }
                }
            }
            else {                                          // Stop capture de Location
                // Clearing mRequestingLocationUpdates afterwards keeps onResume from restarting
                // updates when the activity returns.
                item.setTitle(R.string.title_action_stop_start_off);
                item.setIcon(R.drawable.ic_action_location_off);
                mTextViewMessageStop.setVisibility(View.VISIBLE);

                stopLocationUpdates();
                mRequestingLocationUpdates = false;
            }
        }
        else if (id == R.id.action_maps) {                         // abrir o Google Maps for Navigation
            openGoogleMapsWithLocation();
        }
        else {
            blnRetorno= super.onOptionsItemSelected(item);
        }
        return blnRetorno;
    }

    // ********** Metodos and functions for all MainActity **********

    private  int getValueNumeroContatos() {
        // Counts the stored contacts through a newly made helper, which also becomes mDB for later
        // reads in sendSMSmessage.
        int intNumeroContatos;
        mDB= new DataBaseContatosActivity(this);
        intNumeroContatos = mDB.getDBContatosCount();

        return  intNumeroContatos;
    }

    /**
     * Loads the four preference values into fields, falling back to the defaults held by mGeral
     * when a key is missing. The keys are spelled inline here and in the two setters, so the
     * spellings must stay identical.
     */
    private void getPreferencesValues_toInicialize() {
        String userNameInitial=mGeral.userNameInitial;
        int stateSwitchAlertaInitial=mGeral.stateSwitchAlertaInitial;
        int frequenciaEnvioInitial=mGeral.frequenciaEnvioInitial;
        int stateAlarmeInitial=mGeral.stateAlarmeInitial;

        String usuario= "nomeUsuario";
        mUser=mPreferenceSettings.getString(usuario,userNameInitial);
        String alerta="estadoSwitchAlerta";
        stateSwitchAlerta=mPreferenceSettings.getInt(alerta,stateSwitchAlertaInitial);
        String frequencia="frequenciaEnvio";
        frequenciaEnvio=mPreferenceSettings.getInt(frequencia,frequenciaEnvioInitial);
        String alarme="estadoAlarme";
        stateAlarme=mPreferenceSettings.getInt(alarme,stateAlarmeInitial);
    }

    /**
     * Only stores the value; callers set frequenciaEnvio themselves before calling.
     */
    private void setPreferencesFrequenciaEnvio(int freqEnvio) {
        String frequencia="frequenciaEnvio";
        mPreferenceEditor.putInt(frequencia, freqEnvio);
        mPreferenceEditor.apply();
    }

    /**
     * Keeps the field and the stored value in step, so setButtonSendSMS(stateAlarme) right after
     * it sees the new state.
     */
    private void setPreferencesEstadoAlarme(int estadoAlarme) {
        stateAlarme=estadoAlarme;
        String alarme="estadoAlarme";
        mPreferenceEditor.putInt(alarme, estadoAlarme);
        mPreferenceEditor.apply();
    }

    /**
     * Builds a geo URI of the form geo:0,0?q=<lat>,<lng> from the shown coordinates after
     * mGeral.returnLocale, so it points at the last fix displayed. setPackage limits it to the
     * Google Maps app; when no activity resolves, a toast shows instead.
     */
    private void openGoogleMapsWithLocation() {

        // create an intent to launch Google Maps
        String sLatitude = mGeral.returnLocale(mTextViewLatitude.getText().toString());
        String sLongitude = mGeral.returnLocale(mTextViewLongitude.getText().toString());
        String mEndereco="geo:0,0?q=" + sLatitude + "," + sLongitude;
        Uri gmmIntentUri = Uri.parse(mEndereco);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");

        // query to see if an app to process this intent is present
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);           // ok
        }
        else {
            Toast.makeText(this,R.string.toast_mapa_nao_disponivel,Toast.LENGTH_SHORT).show();
        }
    }

    // ********** Methods and functions for GPS Location ***************************
    private void requestLocationPermissions() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the dontAskAgain button.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            // Rationale branch: a dialog comes first and Yes starts the system request. Cancel
            // puts the screen into the same stopped state as the stop menu item, with the
            // coordinates hidden, the refusal text in the degree fields and the stop message
            // shown.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setCancelable(true);
            alertBuilder.setTitle(R.string.title_location_permission);
            alertBuilder.setMessage(R.string.message_location_permission);
            alertBuilder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_LOCATION);
                        }
                    });
            alertBuilder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            Toast.makeText(MainActivity.this,R.string.toast_message_location_permission_not_granted,Toast.LENGTH_SHORT).show();
                            mTextViewLatitudeGraus.setText(R.string.toast_message_location_permission_not_granted);
                            mTextViewLongitudeGraus.setText(R.string.toast_message_location_permission_not_granted);
                            mTextViewUpdateTime.setText("");
                            mTextViewLatitude.setVisibility(View.GONE);
                            mTextViewLongitude.setVisibility(View.GONE);
                            mOptionsMenu.findItem(R.id.action_stop_start).setTitle(R.string.title_action_stop_start_off);
                            mOptionsMenu.findItem(R.id.action_stop_start).setIcon(R.drawable.ic_action_location_off);
                            mTextViewMessageStop.setVisibility(View.VISIBLE);
                        }
                    });

            AlertDialog alert = alertBuilder.create();
            alert.show();
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request previously
            // but didn't check the dontAskAgain button.
            ActivityCompat.requestPermissions(MainActivity.this,
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
            REQUEST_PERMISSIONS_LOCATION);
        }
    }

    /**
     * True when either the GPS or the network provider is enabled. An exception from
     * isProviderEnabled counts as disabled for that provider only, so the other one can still make
     * the result true.
     */
    private boolean checkLocation(LocationManager lm){
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        return gps_enabled || network_enabled;
    }

    /**
     * Yes opens the system location settings, and onResume checks again when the user comes back.
     * Cancel shows the same stopped-state screen as a refused permission, with the location toast
     * text in the degree fields.
     */
    private void enableLocation(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(R.string.title_dialog_location);
        alertBuilder.setMessage(R.string.msg_dialog_location);
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                });
        alertBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Toast.makeText(MainActivity.this,R.string.toast_location,Toast.LENGTH_SHORT).show();
                        mTextViewLatitudeGraus.setText(R.string.toast_location);
                        mTextViewLongitudeGraus.setText(R.string.toast_location);
                        mTextViewUpdateTime.setText("");
                        mTextViewLatitude.setVisibility(View.GONE);
                        mTextViewLongitude.setVisibility(View.GONE);
                        mOptionsMenu.findItem(R.id.action_stop_start).setTitle(R.string.title_action_stop_start_off);
                        mOptionsMenu.findItem(R.id.action_stop_start).setIcon(R.drawable.ic_action_location_off);
                        mTextViewMessageStop.setVisibility(View.VISIBLE);
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Acts only on the location request code. A grant only checks the location setting here;
     * updates start in onResume, which runs again when the system dialog closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_PERMISSIONS_LOCATION) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Check if location is enabled
                    if(!checkLocation(mLocationManager)) {
                        enableLocation();
                    }

            } else {

                Toast.makeText(this,R.string.toast_message_location_permission_not_granted,Toast.LENGTH_SHORT).show();
                // With no rationale due, the refusal is for good; the stop/start item asks again.
                mLocationPermissionDeniedForGood = !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Saves the update flag, the last fix and its time so a recreated activity can redraw them at
     * once in updateValuesFromBundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(KEY_REQUESTING_LOCATION_UPDATES, mRequestingLocationUpdates);
        savedInstanceState.putParcelable(KEY_LOCATION, mCurrentLocation);
        savedInstanceState.putString(KEY_LAST_UPDATED_TIME_STRING, mLastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Each key is read only if present, so a field whose key is missing keeps its current value;
     * updateLocationUI then redraws only when a location was restored.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(KEY_REQUESTING_LOCATION_UPDATES)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(KEY_REQUESTING_LOCATION_UPDATES);
            }
            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
                mCurrentLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            }
            if (savedInstanceState.keySet().contains(KEY_LAST_UPDATED_TIME_STRING)) {
                mLastUpdateTime = savedInstanceState.getString(KEY_LAST_UPDATED_TIME_STRING);
            }
            updateLocationUI();
        }
    }

    /**
     * Writes decimal degrees with seven places, the accuracy rounded to a whole number plus its
     * unit label, the time string, and the degree/minute/second form. Number formatting follows
     * the default locale, so the decimal separator can be a comma. One unit in the seventh place
     * of latitude is about a centimetre on the ground.
     */
    private void updateLocationUI() {
        if (mCurrentLocation != null) {
            mTextViewLatitude.setVisibility(View.VISIBLE);
            mTextViewLongitude.setVisibility(View.VISIBLE);
            mTextViewLatitude.setText(String.format(Locale.getDefault(),"%.7f", mCurrentLocation.getLatitude()));
            mTextViewLongitude.setText(String.format(Locale.getDefault(),"%.7f", mCurrentLocation.getLongitude()));
            String unidade=getResources().getText(R.string.label_unidade_precisao).toString();
            mTextViewPrecisao.setText(String.format(Locale.getDefault(),"%.0f", mCurrentLocation.getAccuracy())+ unidade);
            mTextViewUpdateTime.setText(String.format(Locale.getDefault(),"%s", mLastUpdateTime));
            mTextViewLatitudeGraus.setText(String.format(Locale.getDefault(),"%s", getLatitudeDegree(mCurrentLocation.getLatitude())));
            mTextViewLongitudeGraus.setText(String.format(Locale.getDefault(),"%s", getLongitudeDegree(mCurrentLocation.getLongitude())));

            // Enable veiw Title in the Menu Action
            try {
                mOptionsMenu.findItem(R.id.action_stop_start).setTitle(R.string.title_action_stop_start_on);
                mOptionsMenu.findItem(R.id.action_stop_start).setIcon(R.drawable.ic_action_location_on);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Hide the "location stopped" message
            mTextViewMessageStop.setVisibility(View.GONE);
        }
    }

    /**
     * 0 gives the send label with selector_buttons3; any other value gives the stop label with
     * selector_buttons2. The text colour is the same in both cases.
     */
    private void setButtonSendSMS(int estadoAlarme ) {
        if (estadoAlarme == 0) {
            mButtonSendSMS.setBackground(getResources().getDrawable(R.drawable.selector_buttons3));
            mButtonSendSMS.setTextColor(getResources().getColor(R.color.corTexto2));
            mButtonSendSMS.setText(R.string.button_send_sms);
        } else {
            mButtonSendSMS.setBackground(getResources().getDrawable(R.drawable.selector_buttons2));
            mButtonSendSMS.setTextColor(getResources().getColor(R.color.corTexto2));
            mButtonSendSMS.setText(R.string.button_stop_sms);
        }
    }

    /**
     * valorFrequencia must be a valid index of array_label_freq_valor, whose order matches the
     * popup items and intervaloTempo.
     */
    private void setTextRadioButtonFrequenciaAlerta(int valorFrequencia){
        String valorFreq[] = getResources().getStringArray(R.array.array_label_freq_valor);
        mRadioButtonFrequencia.setText(valorFreq[valorFrequencia]);
    }

    /**
     * Opens a popup with the current frequency checked by position: item i is checked when i
     * equals frequenciaEnvio. A choice updates the label, the field and the stored preference
     * together. The listener is attached after show(), which works because clicks come later. The
     * public (View) signature is the form android:onClick handlers take.
     */
    @SuppressLint("RestrictedApi")
    public void onClickRadioButtonFrequenciaAlerta(View view) {
        itemPopUpMenu=frequenciaEnvio;
        PopupMenu popup = new PopupMenu(this,view);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());

        for (int i=0; i<popup.getMenu().size(); i++) {
         if (i==itemPopUpMenu) {
                popup.getMenu().getItem(i).setChecked(true);
            }
         else {
             popup.getMenu().getItem(i).setChecked(false);
            }
        }

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Each case maps a menu id to its index 0 to 5; the index must equal that item's
                // position in popup_menu, or the check marks set above will disagree with the
                // saved choice.
                switch (item.getItemId()) {
                    case R.id.repeticao_sem:
                        itemPopUpMenu=0;
                        setTextRadioButtonFrequenciaAlerta(itemPopUpMenu);
                        frequenciaEnvio=itemPopUpMenu;
                        setPreferencesFrequenciaEnvio(frequenciaEnvio);
                        break;

                    case R.id.repeticao_5m:
                        itemPopUpMenu=1;
                        setTextRadioButtonFrequenciaAlerta(itemPopUpMenu);
                        frequenciaEnvio=itemPopUpMenu;
                        setPreferencesFrequenciaEnvio(frequenciaEnvio);
                        break;

                    case R.id.repeticao_10m:
                        itemPopUpMenu=2;
                        setTextRadioButtonFrequenciaAlerta(itemPopUpMenu);
                        frequenciaEnvio=itemPopUpMenu;
                        setPreferencesFrequenciaEnvio(frequenciaEnvio);
                        break;

                    case R.id.repeticao_15m:
                        itemPopUpMenu=3;
                        setTextRadioButtonFrequenciaAlerta(itemPopUpMenu);
                        frequenciaEnvio=itemPopUpMenu;
                        setPreferencesFrequenciaEnvio(frequenciaEnvio);
                        break;

                    case R.id.repeticao_30m:
                        itemPopUpMenu=4;
                        setTextRadioButtonFrequenciaAlerta(itemPopUpMenu);
                        frequenciaEnvio=itemPopUpMenu;
                        setPreferencesFrequenciaEnvio(frequenciaEnvio);
                        break;

                    case R.id.repeticao_1h:
                        itemPopUpMenu=5;
                        setTextRadioButtonFrequenciaAlerta(itemPopUpMenu);
                        frequenciaEnvio=itemPopUpMenu;
                        setPreferencesFrequenciaEnvio(frequenciaEnvio);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * PRIORITY_HIGH_ACCURACY asks for the most precise fix available; the same request object is
     * reused by every startLocationUpdates call.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Each result keeps only the newest location in the batch, stamps it with the local time in
     * the default time format, and redraws the screen.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                mCurrentLocation = locationResult.getLastLocation();
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                updateLocationUI();
            }
        };
    }

    /**
     * Removes by callback, so it must be the same object that startLocationUpdates registered;
     * that is why the callback is built only once, in onCreate.
     */
    private void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * The lint check is suppressed because every call site reaches this only after a granted check
     * on API 23 and later. Looper.myLooper() is the main looper, since the callers are lifecycle
     * and menu methods, so the callback can touch views. The updateLocationUI call shows any fix
     * already held before a new one arrives.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback,
                Looper.myLooper());
        updateLocationUI();
    }

    /**
     * Converts decimal degrees to whole degrees, whole minutes and seconds with two decimals, from
     * the absolute value plus a hemisphere letter; 0 counts as N. Example: -23.5505 gives 23
     * degrees, 0.5505×60 = 33.03 so 33 minutes, 0.03×60 = 1.80 seconds, shown as (23°33'1.80" S).
     */
    private String getLatitudeDegree(double latitude){
        double valorPositivo=Math.abs(latitude);        // converte o número em módulo
        String s=latitude>=0?"N":"S";           // Indica se o valor é North (acima do Equador) or  South (abaixo do Equador)
        int parteInteira=(int)(valorPositivo);
        double parteFracionaria=valorPositivo - parteInteira;

        String sGraus=String.valueOf(parteInteira);
        double dValor=parteFracionaria*60;
        parteInteira=(int)(dValor);
        parteFracionaria=dValor - parteInteira;
        String sMinuto=String.valueOf(parteInteira);
        dValor=parteFracionaria*60;

        String sSegundo=String.format(Locale.getDefault(),"%.2f", dValor);

        return "("+sGraus+"°"+sMinuto+"'"+sSegundo+"\" "+s+")";
    }

    /**
     * Same steps as getLatitudeDegree, with E for zero or positive values and W for negative ones.
     * Example: -46.6333 gives 46 degrees, 0.6333×60 = 37.998 so 37 minutes, 0.998×60 ≈ 59.88
     * seconds, shown as (46°37'59.88" W).
     */
    private String getLongitudeDegree(double longitude){
        double valorPositivo=Math.abs(longitude);        // converte o número em módulo
        String s=longitude>=0?"E":"W";           // Indica se o valor é East (à direita do Meridiano de Greenwich) or West (à esquerda do Meridiano de Greenwich)
        int parteInteira=(int)(valorPositivo);
        double parteFracionaria=valorPositivo - parteInteira;

        String sGraus=String.valueOf(parteInteira);
        double dValor=parteFracionaria*60;
        parteInteira=(int)(dValor);
        parteFracionaria=dValor - parteInteira;
        String sMinuto=String.valueOf(parteInteira);
        dValor=parteFracionaria*60;

        String sSegundo=String.format(Locale.getDefault(),"%.2f", dValor);

        return "("+sGraus+"°"+sMinuto+"'"+sSegundo+"\" "+s+")";
    }

    // ***************  Methods and functions for share localization with a Mail  *****************************
    public void onClickButtonSendLocation(View view) {
        // Shares the shown position through any installed app that accepts a plain-text send
        // intent.
        sendSharingLocation();
    }

    /**
     * Sends an ACTION_SEND plain-text intent through a chooser titled with
     * title_sharing_location_with; a toast shows when no installed app can take it.
     */
    private  void composeSharingLocation(String[] emailTO, String[] emailCC, String assunto, String mensagem) {
        Intent intentShare= new Intent(Intent.ACTION_SEND);
        intentShare.setData(Uri.parse("mailto:"));
        intentShare.setType("text/plain");                               // Define que é um texto Simples
        intentShare.putExtra(Intent.EXTRA_EMAIL, emailTO);
        intentShare.putExtra(Intent.EXTRA_CC, emailCC);
        intentShare.putExtra(Intent.EXTRA_SUBJECT, assunto);
        intentShare.putExtra(Intent.EXTRA_TEXT, mensagem);
        if (intentShare.resolveActivity(getPackageManager()) != null) {       // Check if have a app to make this activity
            startActivity(Intent.createChooser(intentShare, getResources().getText(R.string.title_sharing_location_with)));
        }
        else {
            Toast.makeText(this,getResources().getText(R.string.toast_unable_share_location),Toast.LENGTH_SHORT).show();
        }
    }

    private void sendSharingLocation() {

        // Information to send email
        String TO[]= new String[] {};         // Optional when send an email
        // Empty recipient lists leave the choice of addresses to the app the user picks. Subject
        // and body both use the displayed update time, so they match the coordinates on screen.
        String CC[]= new String[] {};         // Optional when send an email
        String sLatitude = mGeral.returnLocale(mTextViewLatitude.getText().toString());
        String sLongitude = mGeral.returnLocale(mTextViewLongitude.getText().toString());

        String SUBJECT = mGeral.returnSubjectEmail(this, mUser, mTextViewUpdateTime.getText().toString());
        String MESSAGE = mGeral.returnMessageOthers(this, sLatitude, sLongitude, mTextViewUpdateTime.getText().toString());

        // Sent the message
        composeSharingLocation(TO, CC, SUBJECT, MESSAGE);
    }

    // ************** Methods and functions for send SMS directly with alerts ******************************************
    public void onClickSendDirectBySMS(View view) {

        // With no alarm running, a tap builds the message from the shown position and goes on only
        // if at least one contact is stored. With an alarm running, the same tap cancels it, which
        // matches the stop label setButtonSendSMS gives the button.
        if (stateAlarme == 0 ) {
        // Update data about the local
        String sLatitude = mGeral.returnLocale(mTextViewLatitude.getText().toString());
        String sLongitude = mGeral.returnLocale(mTextViewLongitude.getText().toString());
            message = mGeral.returnMessageSMS (this, mUser, sLatitude,sLongitude, mTextViewUpdateTime.getText().toString());

            // check if this are I have contacts
            if (getValueNumeroContatos() > 0 ) {
                // proceed the send SMS
                checkSMSpermission();
            } else {
                Toast.makeText(this,getResources().getText(R.string.label_noContacts),Toast.LENGTH_SHORT).show();
            }
        }
        else {
            cancelAlarme_toSendRepeticaoSMS();        // Cancela o Alarme para envio de SMS Repetidamente
        }
    }

    /**
     * On API 23 and later without SEND_SMS it only asks; that result code goes to the superclass
     * in onRequestPermissionsResult, so sending happens on the next tap. Devices without telephony
     * get a toast. Frequency 0 sends once and keeps the alarm state at 0; any other frequency asks
     * in a dialog before scheduling repeats. The pre-23 branch repeats the same steps without the
     * permission check.
     */
    private void checkSMSpermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                requestSMSPermissions();
            } else {
                if (isInstalledSMS()) {         // verifica se o equipamento suporta telefonia
                    if (frequenciaEnvio == 0 ) {
                        //  Send message SMS
                        sendSMSmessage(message);
                        setPreferencesEstadoAlarme(0);
                        setButtonSendSMS(stateAlarme);
                    } else {
                        // Monta o texto a ser mostrado no Dialog
                        String sTitle= getResources().getText(R.string.title_dialog_sms).toString();
                        String sTempoArray[]= getResources().getStringArray(R.array.array_label_freq_valor);
                        // Example: index 2 picks the third label of array_label_freq_valor, which
                        // is placed between the two message parts below.
                        String sTempo= sTempoArray[frequenciaEnvio];
                        String sMsg1= getResources().getText(R.string.msg_dialog_sms_1).toString();
                        String sMsg2= getResources().getText(R.string.msg_dialog_sms_2).toString();
                        String sMessage=sMsg1 + " " + sTempo + " " + sMsg2;
                        dialogSendSMS(sTitle, sMessage);
                    }
                } else {
                    Toast.makeText(this,getResources().getText(R.string.toast_sim_card_nao_disponivel),Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            if (isInstalledSMS()) {         // verifica se o equipamento suporta telefonia
                if (frequenciaEnvio == 0 ) {
                    //  Send message SMS
                    sendSMSmessage(message);
                    setPreferencesEstadoAlarme(0);
                    setButtonSendSMS(stateAlarme);
                }
                else {
                    // Monta o texto a ser mostrado no Dialog
                    String sTitle= getResources().getText(R.string.title_dialog_sms).toString();
                    String sTempoArray[]= getResources().getStringArray(R.array.array_label_freq_valor);
                    String sTempo= sTempoArray[frequenciaEnvio];
                    String sMsg1= getResources().getText(R.string.msg_dialog_sms_1).toString();
                    String sMsg2= getResources().getText(R.string.msg_dialog_sms_2).toString();
                    String sMessage=sMsg1 + " " + sTempo + " " + sMsg2;
                    dialogSendSMS(sTitle, sMessage);
                }
            }
            else {
                Toast.makeText(this,getResources().getText(R.string.toast_sim_card_nao_disponivel),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same rationale-then-request pattern as requestLocationPermissions, using
     * REQUEST_PERMISSIONS_SEND_SMS; Cancel only shows a toast.
     */
    private void requestSMSPermissions() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the dontAskAgain button.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.SEND_SMS)) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(R.string.title_sms_permission);
        alertBuilder.setMessage(R.string.message_sms_permission);
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.SEND_SMS},
                                REQUEST_PERMISSIONS_SEND_SMS);
                    }
                });
        alertBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Toast.makeText(MainActivity.this,R.string.toast_message_location_permission_not_granted,Toast.LENGTH_SHORT).show();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    } else {
        // Request permission. It's possible this can be auto answered if device policy
        // sets the permission in a given state or the user denied the request previously
        // but didn't check the dontAskAgain button.
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.SEND_SMS},
                REQUEST_PERMISSIONS_SEND_SMS);
        }
    }

    // Verifica se o Android contem a possibilidade de usar SMS, verificando o recurso de telefonia
    private  boolean isInstalledSMS()   {
        // True only when the device reports FEATURE_TELEPHONY; it does not look at the SIM card or
        // the network.
        Boolean installedSMS = false;
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        {
            installedSMS = true;
        }
        return installedSMS;
    }

    /**
     * Sends the message to every stored contact. The text is divided into SMS-sized parts once,
     * and the whole multipart message goes to each number without sent or delivery intents.
     * Callers reach it only after checking that at least one contact exists.
     */
    private void sendSMSmessage(String mMessageSMS) {

        // 1 - compose the NUMBER to destination
        String textPhoneNumbers = "";
        List<GetSetContatos> mContatos = mDB.getAllDBContatos();
        for (GetSetContatos cn : mContatos) {
            textPhoneNumbers = textPhoneNumbers + "," + cn.getFone();
        }
        // Each number was added with a leading comma, so the first character is dropped before
        // splitting. Example: numbers 111 and 222 give ",111,222", then "111,222", then {111,
        // 222}.
        String[] numbers = textPhoneNumbers.substring(1).split(",");

        // 2- call the function SendMutiTextMessage to send SMS
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(mMessageSMS);

        for(String s:numbers) {
            smsManager.sendMultipartTextMessage(s, null, parts, null, null);
        }
        Toast.makeText(getApplicationContext(),R.string.toast_send_sms, Toast.LENGTH_LONG).show();
    }

    /**
     * Yes schedules the repeating alarm, stores alarm state 1 and switches the button to its stop
     * label; Cancel only shows a toast and changes no state.
     */
    private void dialogSendSMS(String title, String message) {
        // show the Dialog to Send SMS repetically
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        setAlarme_toSendRepeticaoSMS();         // call the function to set Alarm
                        setPreferencesEstadoAlarme(1);          // configura o estado do Alarme
                        setButtonSendSMS(stateAlarme);          // configura o button Send SMS
                        Toast.makeText(MainActivity.this,R.string.toast_dialog_send_sms_ok,Toast.LENGTH_SHORT).show();
                    }
                });
        alertBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Toast.makeText(MainActivity.this,R.string.toast_dialog_send_sms_cancel,Toast.LENGTH_SHORT).show();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void setAlarme_toSendRepeticaoSMS() {
        // Podem ser 5, 10, 15, 30 e 60 minutos convertidos para milissegundos
        // Calcula o tempo para repetir
        int intervaloTempo[] = {0, 5, 10, 15, 30, 60};
        // Example: index 2 gives 10 × 60 × 1000 = 600000 ms. Index 0 maps to 0 but never reaches
        // here, because checkSMSpermission sends once for it.
        int frequenciaTempo= intervaloTempo[frequenciaEnvio] * 60 * 1000;

        // (intent)cria a intent para executar o BroadCastReceiver
        Intent mIntent = new Intent(this, BroadCastReceiverSendSMS.class);
        // Request code 0 and an equal explicit intent are used in cancelAlarme_toSendRepeticaoSMS;
        // PendingIntent matching on these is what lets the cancel find this alarm.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, 0);

        // define o valor do objeto Calendar para capturar o milissegundo
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());


        // (alarme)define o alarme na classe AlarmManager
        AlarmManager alarme = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current time, so the broadcast fires at once and then about
        // every interval, waking the device. Since API 19 repeating alarms are inexact, so the
        // system may shift the times.
        alarme.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                frequenciaTempo, mPendingIntent);
    }

    /**
     * Rebuilds an equal PendingIntent to cancel the alarm, then resets the stored state to 0 and
     * the button to its send label.
     */
    private void cancelAlarme_toSendRepeticaoSMS() {

        // (intent)cria a intent para executar o BroadCastReceiver
        Intent mIntent = new Intent(this, BroadCastReceiverSendSMS.class);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, 0);

        // cancela o alarme na classe AlarmManager
        AlarmManager alarme = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarme.cancel(mPendingIntent);

        // update preferences StateAlarm
        setPreferencesEstadoAlarme(0);
        setButtonSendSMS(stateAlarme);
        Toast.makeText(MainActivity.this,R.string.toast_stopped_sending_sms,Toast.LENGTH_SHORT).show();
    }
}
