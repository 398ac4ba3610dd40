/*
 * Uses one preferences file named "SharePref", private to the app. set writes asynchronously with
 * apply, but a later getBoolean already sees the new value.
 */
package com.pelbevex.mylibs.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags kept in the app's shared preferences.
 */
public class SharePref {
    private final SharedPreferences preferences;

    public SharePref(Context context) {
        preferences = context.getSharedPreferences("SharePref", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void set(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
