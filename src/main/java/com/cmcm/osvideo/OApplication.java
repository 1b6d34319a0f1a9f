package com.cmcm.osvideo;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.loader.LikeCache;
import com.cmcm.osvideo.loader.RequestDispatcher;
import com.cmcm.osvideo.service.ActiveReportReceiver;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.ConnectivityMonitor;
import com.cmcm.osvideo.utilities.FontUtils;

/**
 * The application: the process-wide context that helpers reach through {@link #getInstance()},
 * and the start-up of the parts that run for the whole process.
 */
public class OApplication extends Application {

    private static OApplication instance;

    public static OApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UserBehaviorLogger.initialize();
        FontUtils.loadTypeface();
        // Starts reading the cached home feed, which HomeFragment shows before the network answers.
        RequestDispatcher.startPreload();
        LikeCache.preloadLikeCache();
        FollowCache.preloadFollowCache();
        ConnectivityMonitor.getInstance().registerReceiver();
        // A manifest filter no longer gets connectivity changes; OSService sends the batched
        // reports on a change into Wi-Fi.
        registerReceiver(new ActiveReportReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
