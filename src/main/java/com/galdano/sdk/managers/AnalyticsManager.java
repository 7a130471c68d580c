package com.galdano.sdk.managers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galdano.sdk.utils.Constants;

/** Sends the SDK's page views and events to Google Analytics. */
public class AnalyticsManager {
    private static Tracker tracker;

    private static Tracker tracker(Context context) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(Constants.GA_TRACKER_ID);
        }
        return tracker;
    }

    /** The next hit starts a new analytics session. */
    public static void startSession(Context context) {
        tracker(context).set("&sc", "start");
    }

    public static void trackPageView(Context context, String page) {
        tracker(context).setScreenName(page);
        tracker(context).send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(Context context, String category, String action, String label, long value) {
        tracker(context).send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).setValue(value).build());
    }

    /** A custom event: the tag is its action, the extra its label. */
    public static void trackCustomEvent(Context context, String tag, String extra, long value) {
        trackEvent(context, "Custom", tag, extra, value);
    }

    public static void setGaTrackerUserId(Context context, String userId) {
        tracker(context).set("&uid", userId);
    }
}
