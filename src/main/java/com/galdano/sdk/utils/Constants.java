package com.galdano.sdk.utils;

public class Constants {
    /** Logging through CLog; GaldanoApiClient sets it from the manifest's developmentMode. */
    public static boolean LOG = false;

    /** Google Analytics property the SDK reports to (a placeholder until the platform's own is set). */
    public static final String GA_TRACKER_ID = "UA-00000000-0";
}
