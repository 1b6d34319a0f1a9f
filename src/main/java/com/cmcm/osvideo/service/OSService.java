/*
 * Runs background reporting and refresh work each time it is started, by ActiveReportReceiver, by
 * requestBatchReport or by its own alarm. onStartCommand maps the action string to a type code and
 * runs that type's branch. It then posts stopSelf 60 seconds later on handler 3. Each new start
 * first cancels that pending stop, so the service lives until 60 seconds after its last command.
 * Most branches re-arm one four-hour wake-up alarm that restarts the service with the alarm
 * action, which makes the work periodic.
 */
package com.cmcm.osvideo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.cmcm.osvideo.gcm.GcmHelper;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.NetworkUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;

public class OSService extends Service {
    /**
     * Static, so it lasts across service instances for the life of the process; -1 means no
     * connectivity change has been handled yet.
     */
    private static int lastNetworkState = -1;

    private Runnable stopTask = new Runnable() {
        public final void run() {
            OSService.this.stopSelf();
        }
    };

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        int type;
        // Cancelling the pending stop lets a command that arrives within the 60 seconds extend the
        // service's life.
        ThreadUtils.getHandler(3).removeCallbacks(this.stopTask);
        try {
            String action = null;
            // A null intent leaves the action null, which maps to type 5 and takes the default
            // branch.
            if (intent != null) {
                action = intent.getAction();
            }
            Logger.log("OSService", "actionString:%s", action);
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                type = 1;
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                type = 2;
            } else if ("com.cmcm.osvideo.OSService.ACTION_MAIN".equals(action)) {
                type = 3;
            } else if ("com.cmcm.osvideo.OSService.ACTION_ALARM".equals(action)) {
                type = 4;
            } else if ("com.cmcm.osvideo.action.ACTIVE".equals(action)) {
                type = 7;
            } else if ("com.cmcm.osvideo.action.PUSH.DELETE".equals(action)) {
                type = 6;
            } else if ("com.cmcm.osvideo.OSService.ACTION_BATCH_REPORT".equals(action)) {
                type = 8;
            } else {
                type = 5;
            }
            // Types 1, 3, 4 and 5 all take the default branch: they re-arm the alarm and refresh
            // GCM. Each type number is passed on to scheduleAlarm, which logs it.
            switch (type) {
                case 2:
                    int networkState = NetworkUtils.getNetworkType(this);
                    // A report is scheduled only on a transition into Wi-Fi from any other state,
                    // including the first change after process start.
                    if (networkState == NetworkUtils.TYPE_WIFI && lastNetworkState != NetworkUtils.TYPE_WIFI) {
                        UserBehaviorLogger.scheduleReport();
                    }
                    lastNetworkState = networkState;
                    scheduleAlarm(type);
                    GcmHelper.refresh();
                    break;
                case 6:
                    // The intent is non-null here because the action matched.
                    GcmHelper.reportPush(intent.getStringExtra("pushid"), "3");
                    break;
                case 7:
                    UserBehaviorLogger.onClick(true, "videogb_active", String.valueOf(2));
                    scheduleAlarm(type);
                    GcmHelper.refresh();
                    break;
                case 8:
                    UserBehaviorLogger.scheduleReport();
                    break;
                default:
                    scheduleAlarm(type);
                    GcmHelper.refresh();
                    break;
            }
        } catch (Throwable e) {
            // Even when a branch throws, the delayed stop is posted, so a failed command does not
            // leave the service running.
            ThreadUtils.postDelayed(3, this.stopTask, 60000);
            return START_NOT_STICKY;
        }
        ThreadUtils.postDelayed(3, this.stopTask, 60000);
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        ThreadUtils.getHandler(3).removeCallbacks(this.stopTask);
    }

    private void scheduleAlarm(int actionType) {
        Intent intent = new Intent("com.cmcm.osvideo.OSService.ACTION_ALARM");
        intent.setClass(this, getClass());
        // The same action, class and request code yield the same PendingIntent, so the cancel
        // below removes the earlier alarm and only one stays pending. API 31 and later refuse a
        // PendingIntent that does not say whether it is mutable.
        PendingIntent sender = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancelling and then setting keeps a single alarm that always fires 4 hours after the
        // latest re-arm. For example, a re-arm at 10:00 and another at 11:00 leave one alarm, at
        // 15:00.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // RTC_WAKEUP counts on wall-clock time and wakes the device when it fires; 14400000 ms is
        // 4 hours.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 14400000, sender);
        UserBehaviorLogger.onClick(true, "videogb_active_ps", String.valueOf(actionType));
    }

    /**
     * Starts this service with the batch-report action, which onStartCommand maps to type 8 and
     * handles only by scheduling a report.
     */
    public static void requestBatchReport(Context context) {
        Intent intent = new Intent("com.cmcm.osvideo.OSService.ACTION_BATCH_REPORT");
        intent.setClass(context, OSService.class);
        context.startService(intent);
    }
}
