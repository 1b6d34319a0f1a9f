/*
 * Relays every broadcast it receives to OSService by starting that service with the same action
 * and any extras, so OSService.onStartCommand chooses the work from the action.
 */
package com.cmcm.osvideo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.osvideo.utilities.Logger;

public class ActiveReportReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Logger.log("ActiveReportReceiver", "action:%s", intent.getAction());
        Intent serviceIntent = new Intent(intent.getAction());
        serviceIntent.setClass(context, OSService.class);
        Bundle extras = intent.getExtras();
        // A broadcast with no extras yields null here, and the copy is skipped.
        if (extras != null) {
            serviceIntent.putExtras(extras);
        }
        context.startService(serviceIntent);
    }
}
