package com.cmcm.osvideo.player.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cmcm.osvideo.utilities.ConnectivityMonitor;
import com.cmcm.osvideo.utilities.ConnectivityObserver;
import com.cmcm.osvideo.utilities.NetworkUtils;

/**
 * Base of the players: while a video is attached it follows connectivity changes and the hosting
 * activity's pause and resume, and hands them to the subclass.
 */
public abstract class BasePlayer extends ContextPlayer implements ConnectivityObserver {
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Network type (NetworkUtils codes) seen last while connected.
     */
    protected int lastNetType;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public BasePlayer(Context context) {
        super(context);
    }

    /**
     * The network type changed; lastNetType still holds the previous one.
     */
    public void onNetworkChanged() {
    }

    /**
     * The hosting activity came back to the foreground.
     */
    public abstract void onResume();

    /**
     * The hosting activity went to the background.
     */
    public abstract void onBackground();

    @Override
    public void onConnectivityChanged(Context context) {
        onNetworkChanged();
    }

    protected void registerNetworkReceiver() {
        lastNetType = NetworkUtils.getNetworkType(context);
        ConnectivityMonitor.getInstance().addObserver(CONNECTIVITY_CHANGE, this);
    }

    protected void unregisterNetworkReceiver() {
        ConnectivityMonitor.getInstance().removeObserver(CONNECTIVITY_CHANGE, this);
    }

    /**
     * Follows the activity the player was created with, so playback pauses when it leaves the
     * screen.
     */
    protected void initPlayerCallbacks() {
        if (lifecycleCallbacks != null || !(context instanceof Activity)) {
            return;
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == context) {
                    onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == context) {
                    onBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    protected void releasePlayerCallbacks() {
        if (lifecycleCallbacks != null) {
            ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    /**
     * The page pushes the play time itself (currentPlayTime every 500 ms), so there is nothing to
     * poll here.
     */
    protected void startProgressUpdates() {
    }

    protected void stopProgressUpdates() {
    }
}
