/*
 * Wraps, in a lazily created singleton, the private preferences file named after the app's
 * package, with boolean get and set. Set writes through apply, which saves in the background.
 */
package com.example.application.collage.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/** Flags kept in the app's own preferences. */
public class SharedPrefManager {
    private static SharedPrefManager instance;
    private final SharedPreferences preferences;

    private SharedPrefManager(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SharedPrefManager getInstance(Context context) {
        // Holds the application context, so the singleton keeps no activity alive.
        if (instance == null) instance = new SharedPrefManager(context.getApplicationContext());
        return instance;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
