package com.cmcm.osvideo.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.osvideo.OApplication;

/**
 * Keeps the signed-in account's JSON across starts; "" once logged out.
 */
public final class PrefStore {

    private static final String KEY_ACCOUNT = "login_account";

    private static PrefStore instance;

    /**
     * Looked up on each use, so the preferences always belong to the running application.
     */
    private static SharedPreferences prefs() {
        return OApplication.getInstance().getSharedPreferences("osvideo_login", Context.MODE_PRIVATE);
    }

    public static synchronized PrefStore getInstance() {
        if (instance == null) {
            instance = new PrefStore();
        }
        return instance;
    }

    public void save(String json) {
        prefs().edit().putString(KEY_ACCOUNT, json).commit();
    }

    public String load() {
        return prefs().getString(KEY_ACCOUNT, "");
    }
}
