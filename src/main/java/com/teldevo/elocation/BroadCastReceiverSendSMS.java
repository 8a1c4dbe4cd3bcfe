/*
 * Passes each broadcast it receives to ServiceSendSMS by starting that service, and does no other
 * work in onReceive.
 */
package com.teldevo.elocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadCastReceiverSendSMS extends BroadcastReceiver {
    String TAG = "SCRIPT_EDS_BroadCast";

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent mService = new Intent(context, ServiceSendSMS.class);
        context.startService(mService);

    }
}
