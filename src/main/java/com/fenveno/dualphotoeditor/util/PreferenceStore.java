/*
 * Static access to true/false flags in the app's default preferences; flags are only ever set,
 * never cleared.
 */
package com.fenveno.dualphotoeditor.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean flags in the default SharedPreferences.
 */
@SuppressWarnings("deprecation")
public class PreferenceStore {

    /**
     * The stored flag, or def when none is stored under key.
     */
    public static boolean getBoolean(String key, boolean def, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
    }

    /**
     * Stores true under key.
     */
    public static void setFlag(String key, Context context) {
        // apply writes in the background, but later reads in this process see the new value right
        // away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).apply();
    }
}
