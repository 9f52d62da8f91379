/*
 * Gives the app one shared entry point to its default SharedPreferences. getInstance builds or
 * reuses the instance, keyed by the application context. Getters fall back to the caller's
 * default, and each setter writes one key per edit.
 */
package com.zalnebex.app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The one instance over the app's default SharedPreferences; every set is saved at once.
 */
public class CommonSharedPreferences {

    private static CommonSharedPreferences instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private CommonSharedPreferences(Context appContext) {
        this.appContext = appContext;
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Synchronized so that two threads calling at once cannot both build an instance. Any Context
     * works, since only its application context is kept.
     */
    public static synchronized CommonSharedPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application (process) gets a new instance over its own preferences.
        if (instance == null || instance.appContext != appContext) {
            instance = new CommonSharedPreferences(appContext);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        // commit() writes to disk before it returns, so any reader right afterwards, even in
        // another component, sees the new value. It blocks the calling thread while it writes.
        preferences.edit().putBoolean(key, value).commit();
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
