/*
 * Whenever a broadcast reaches this receiver, it resets the integer preference "estadoAlarme" in
 * the private "UserData" preferences file to 0, so code that later reads that key sees the alarm
 * state cleared.
 */
package com.teldevo.elocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BroadCastReceiverBoot extends BroadcastReceiver {

    //varivel de configurao
    private static final String preferenceFileName = "UserData";
    private static final int PREFERENCE_MODE_PRIVATE = Context.MODE_PRIVATE;
    private SharedPreferences mPreferenceSettings;
    private SharedPreferences.Editor mPreferenceEditor;

    int stateAlarme;

    @Override
    public void onReceive(Context context, Intent intent) {
        mPreferenceSettings = context.getSharedPreferences( preferenceFileName, PREFERENCE_MODE_PRIVATE);
        mPreferenceEditor = mPreferenceSettings.edit();
        stateAlarme = 0;
        mPreferenceEditor.putInt( "estadoAlarme", stateAlarme );
        // apply() writes in the background, so onReceive returns without waiting for the disk.
        mPreferenceEditor.apply();

    }
}
