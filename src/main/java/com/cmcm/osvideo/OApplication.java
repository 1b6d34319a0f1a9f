package com.cmcm.osvideo;

import android.app.Application;
import android.content.Context;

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
        FontUtils.loadTypeface();
        ConnectivityMonitor.getInstance().registerReceiver();
    }
}
