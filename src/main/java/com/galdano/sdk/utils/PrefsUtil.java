/*
 * Static helpers that open a named private SharedPreferences file on each call, then read, write
 * or remove keys in it.
 */
package com.galdano.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String file, String key, String defaultValue) {
        return prefs(context, file).getString(key, defaultValue);
    }

    public static void saveString(Context context, String file, String key, String value) {
        // apply returns at once and writes to disk in the background. A read right after still
        // sees the new value from memory, but the file may not be written yet.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static long readLong(Context context, String file, String key, long defaultValue) {
        // getLong throws ClassCastException when the key holds a value of another type.
        return prefs(context, file).getLong(key, defaultValue);
    }

    public static void saveLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    /**
     * Removes every key in one editor and one apply, so given no keys, nothing changes.
     */
    public static void clearPreferencesByKey(Context context, String file, String... keys) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
