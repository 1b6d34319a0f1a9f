package com.cmcm.osvideo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.osvideo.utilities.Logger;

public class ActiveReportReceiver extends BroadcastReceiver {
    /**
     * Forwards the broadcast to OSService under the same action and copies any extras, so all
     * handling happens in the service.
     */
    public void onReceive(Context context, Intent intent) {
        Logger.log("ActiveReportReceiver", "action:%s", intent.getAction());
        Intent i = new Intent(intent.getAction());
        i.setClass(context, OSService.class);
        Bundle b = intent.getExtras();
        if (b != null) {
            i.putExtras(b);
        }
        context.startService(i);
    }
}
