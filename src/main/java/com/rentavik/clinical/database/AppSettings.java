package com.rentavik.clinical.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings. Numbers are read back whatever width they were stored with, so a
 * value stored as an int can be read as a long and the other way round.
 */
public class AppSettings {

    private static final String NAME = "app_settings";
    private static final String TIP_FLAGS = "tip_flags";

    private static AppSettings instance;

    private final Context app;
    private final SharedPreferences prefs;

    private AppSettings(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public int getInt(String key, int defValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public long getLong(String key, long defValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * @param tip bit number of the tip
     * @return whether the tip was marked seen
     */
    public boolean isTipSeen(int tip) {
        return (getInt(TIP_FLAGS, 0) & (1 << tip)) != 0;
    }

    public void markTipSeen(int tip) {
        put(TIP_FLAGS, getInt(TIP_FLAGS, 0) | (1 << tip));
    }

    /**
     * Drops every setting (sign-out).
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
