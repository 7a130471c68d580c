/*
 * Inflates the error_screen layout into a screen's RelativeLayout and wires up its retry button. A
 * single instance is built on the first getInstance call and shared after that.
 */
package com.galdano.sdk.managers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galdano.sdk.R;

/** Shows a screen's error view with a retry that hides it again and calls proceed(). */
public class ErrorManager {
    private static ErrorManager instance;
    private final Context mContext;

    public interface ErrorListener {
        void proceed();
    }

    /**
     * The context passed on later calls is ignored, so the first caller's context inflates every
     * error view.
     */
    public static ErrorManager getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorManager(context);
        }
        return instance;
    }

    private ErrorManager(Context context) {
        mContext = context;
    }

    public void displayErrorScreen(final RelativeLayout errorScreen, final ErrorListener listener) {
        // Clearing the container first keeps repeated errors from stacking several error layouts
        // in it.
        errorScreen.removeAllViews();
        LayoutInflater.from(mContext).inflate(R.layout.error_screen, errorScreen, true);
        errorScreen.findViewById(R.id.errorRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorScreen.setVisibility(View.GONE);
                listener.proceed();
            }
        });
        errorScreen.setVisibility(View.VISIBLE);
    }
}
