/*
 * Stateless static utilities: a country lookup that falls back through three sources, launching
 * other apps directly or through the store, initials and screen-size checks, and height animations
 * built on one shared animator helper. Each method works only on the context, activity or view
 * passed in.
 */
package com.galdano.sdk.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galdano.sdk.maps.LocationUtils;
import com.galdano.sdk.utils.CLog;

import java.util.List;
import java.util.Locale;

public class Helpers {

    /**
     * The country of the last known location; without one, the mobile network's country, else the
     * locale's.
     */
    public static void getLocationCountryCode(Context context, Location location, LocationUtils.LocationListener listener) {
        // The code is taken from three sources in turn, stopping at the first non-empty one.
        String country = null;
        if (location != null && Geocoder.isPresent()) {
            try {
                // At most one address is asked for. Geocoder.getFromLocation blocks while it looks
                // up the address, and its exceptions are caught so the fallbacks still run.
                List<Address> addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    country = addresses.get(0).getCountryCode();
                }
            } catch (Exception e) {
                CLog.w("SdkLog", "Geocoder: " + e);
            }
        }
        if (country == null || country.isEmpty()) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The network country comes in lower case, e.g. "us"; the final toUpperCase turns it
            // into "US".
            country = telephony != null ? telephony.getNetworkCountryIso() : null;
        }
        if (country == null || country.isEmpty()) {
            // The locale's country can itself be empty, and then the listener receives an empty
            // string.
            country = Locale.getDefault().getCountry();
        }
        // The listener is called synchronously, on the calling thread, before this method returns.
        listener.locationIsReady(country.toUpperCase(Locale.ENGLISH));
    }

    /** Opens the app, or its page on Google Play when it is not installed. */
    public static void openExternalApp(Activity activity, String packageName) {
        // Null when no installed app has a launch activity for the package.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            openInGooglePlay(activity, packageName);
        }
    }

    public static void openInGooglePlay(Activity activity, String appId) {
        try {
            // The market: scheme opens the store app. When no app handles it, the https details
            // page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /** The first letters of the first two words, e.g. "EH" for "Elite Hero". */
    public static String getInitials(String title) {
        StringBuilder initials = new StringBuilder();
        if (title != null) {
            // Splits the trimmed title on runs of whitespace. Example: " my big game " gives "MB".
            // An empty title splits to one empty word, which is skipped, so the result is "".
            for (String word : title.trim().split("\\s+")) {
                if (!word.isEmpty() && initials.length() < 2) {
                    initials.append(Character.toUpperCase(word.charAt(0)));
                }
            }
        }
        return initials.toString();
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits: LARGE and XLARGE count as tablets, SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Shrinks the view to nothing, then hides it. */
    public static void collapse(Context context, final View view) {
        // Shrinks from the current laid-out height to 0 and sets GONE only when the animation
        // ends, so the view stays laid out while it shrinks.
        animateHeight(view, view.getHeight(), 0).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    /** Shows the view, growing it to the given height. */
    public static void expand(Context context, View view, int height) {
        // Height is set to 0 before VISIBLE, so the view never shows at its old height before the
        // first frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, height);
    }

    private static ValueAnimator animateHeight(final View view, int from, int to) {
        // 300 ms. It is started before it is returned, and the end listener that collapse adds
        // afterwards still fires, because the animation runs on later frames.
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated height into the layout params; requestLayout
                // makes the new height take effect.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.start();
        return animator;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window.
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
