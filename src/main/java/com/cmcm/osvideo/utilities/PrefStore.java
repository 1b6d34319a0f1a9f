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

    private final SharedPreferences prefs;

    private PrefStore(Context context) {
        prefs = context.getSharedPreferences("osvideo_login", Context.MODE_PRIVATE);
    }

    public static synchronized PrefStore getInstance() {
        if (instance == null) {
            instance = new PrefStore(OApplication.getInstance());
        }
        return instance;
    }

    public void save(String json) {
        prefs.edit().putString(KEY_ACCOUNT, json).commit();
    }

    public String load() {
        return prefs.getString(KEY_ACCOUNT, "");
    }
}
