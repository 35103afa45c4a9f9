/*
 * Wraps one SharedPreferences file, opened in private mode, with typed put and get calls. Every
 * write is its own edit committed with apply, so it shows in memory at once and reaches disk in
 * the background.
 */
package com.dalvanix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences file; a null name means the app's default file.
 */
public class SharedPStore {

    private final SharedPreferences mPreferences;

    public SharedPStore(Context context, String name) {
        // The application context keeps the store from holding an Activity; a null name opens
        // "<package>_preferences", the same file used by the default preferences.
        mPreferences = context.getApplicationContext().getSharedPreferences(
                name == null ? context.getPackageName() + "_preferences" : name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
