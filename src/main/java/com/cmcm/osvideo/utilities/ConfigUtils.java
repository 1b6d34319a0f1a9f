package com.cmcm.osvideo.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.osvideo.OApplication;

/**
 * User settings kept in SharedPreferences. Auto-play decides whether the player goes on to the
 * next video when one ends.
 */
public final class ConfigUtils {

    private static final String KEY_AUTO_PLAY = "auto_play";

    private static ConfigUtils instance;

    /**
     * Looked up on each use, so the preferences always belong to the running application.
     */
    private static SharedPreferences prefs() {
        return OApplication.getInstance().getSharedPreferences("osvideo_config", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigUtils getInstance() {
        if (instance == null) {
            instance = new ConfigUtils();
        }
        return instance;
    }

    public boolean isAutoPlay() {
        return prefs().getBoolean(KEY_AUTO_PLAY, true);
    }

    public void setAutoPlay(boolean autoPlay) {
        prefs().edit().putBoolean(KEY_AUTO_PLAY, autoPlay).apply();
    }
}
