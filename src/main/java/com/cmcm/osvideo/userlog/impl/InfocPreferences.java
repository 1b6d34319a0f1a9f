package com.cmcm.osvideo.userlog.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics SDK's persisted settings, in a preferences file of their own. Each instance is a
 * thin view on that file, which the system caches, so nothing holds on to a context.
 */
public final class InfocPreferences {
    private final SharedPreferences prefs;

    private InfocPreferences(Context context) {
        prefs = context.getSharedPreferences("infoc_prefs", Context.MODE_PRIVATE);
    }

    public static InfocPreferences getInstance(Context context) {
        return new InfocPreferences(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}
