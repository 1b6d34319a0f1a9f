package com.cmcm.osvideo.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.osvideo.OApplication;

/**
 * Decides when the "new videos, tap to refresh" tip may show. Once the user has gone back to the
 * top of a list on their own the tip is off for good; otherwise it shows at most once a day.
 */
public final class RefreshTipManager {

    static final long MIN_INTERVAL_MS = 24L * 60 * 60 * 1000;

    private static final String KEY_ENABLED = "refresh_tip_enabled";
    private static final String KEY_LAST_SHOWN = "refresh_tip_last_shown";

    private static RefreshTipManager instance;

    /**
     * Looked up on each use, so the preferences always belong to the running application.
     */
    private static SharedPreferences prefs() {
        return OApplication.getInstance().getSharedPreferences("osvideo_refresh_tip", Context.MODE_PRIVATE);
    }

    public static synchronized RefreshTipManager getInstance() {
        if (instance == null) {
            instance = new RefreshTipManager();
        }
        return instance;
    }

    public boolean isTipEnabled() {
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    public boolean canShowTip() {
        return System.currentTimeMillis() - prefs().getLong(KEY_LAST_SHOWN, 0) >= MIN_INTERVAL_MS;
    }

    public void onTipShown() {
        prefs().edit().putLong(KEY_LAST_SHOWN, System.currentTimeMillis()).apply();
    }

    public void disableTip() {
        prefs().edit().putBoolean(KEY_ENABLED, false).apply();
    }
}
