package com.galdano.sdk.utils;

import android.util.Log;

/** The SDK's log: writes only while {@link Constants#LOG} is on. */
public class CLog {
    public static void i(String tag, String message) {
        if (Constants.LOG) Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        if (Constants.LOG) Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (Constants.LOG) Log.e(tag, String.valueOf(message));
    }
}
