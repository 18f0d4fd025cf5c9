/*
 * Gives typed getters and setters over the default SharedPreferences. Each put writes with apply,
 * which updates the in-memory values at once and saves to disk in the background, so a get
 * straight after a put already sees the new value.
 */
package com.telnotia.batterystatus.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's key-value store on the default SharedPreferences. Unset keys read as "" (strings),
 * -1 (ints) and 0 (longs).
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        // Every instance built from a context of this app reads and writes the same default
        // preferences, so separate TinyDB objects share their data.
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
