package com.galdano.sdk.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads the SDK's settings from the application's meta-data in AndroidManifest.xml. */
public class ClientSettings {

    private static Bundle metaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /** The value as text (a number in the manifest reads as its digits), or null when absent. */
    public static String getStringMetadata(Context context, String key) {
        Object value = metaData(context).get(key);
        return value != null ? String.valueOf(value) : null;
    }

    public static boolean getBooleanMetadata(Context context, String key) {
        return metaData(context).getBoolean(key, false);
    }
}
