/*
 * Base for the SDK's screens: onCreate turns on the options menu, and while resumed the screen is
 * attached to the shared back-button subject, so a back press reaches managedBackButton.
 * managedBackButton pops the fragment back stack only for screens opened with the can-go-back
 * argument. The toolbar's up arrow takes the same path through onOptionsItemSelected. The one
 * progress dialog is created lazily and dismissed on pause, so a loader never outlives the visible
 * screen.
 */
package com.galdano.sdk.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.galdano.sdk.interfaces.observers.ObserverBackButton;
import com.galdano.sdk.managers.PrivateManager;

/**
 * The SDK's screens: a loader, and back handling while resumed. A screen opened with
 * ARG_CAN_GO_BACK goes back to the screen before it; ARG_SHOW_BACK_NAVIGATION shows the toolbar's
 * back arrow.
 */
public class BaseFragment extends Fragment implements ObserverBackButton {
    /**
     * Created on first show and reused afterwards; it is not cancelable, so the user waits for
     * whatever showed it.
     */
    private ProgressDialog loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the toolbar's home (up arrow) clicks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with detach in onPause, so only resumed screens receive back presses.
        PrivateManager.backButtonSubject.attach(this);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(argument("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PrivateManager.backButtonSubject.detach(this);
        showLoader(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled like the hardware back button, and its result reports whether
        // the click was consumed.
        return item.getItemId() == android.R.id.home ? managedBackButton() : super.onOptionsItemSelected(item);
    }

    private boolean argument(String key) {
        // A missing arguments bundle or a missing key reads as false.
        return getArguments() != null && getArguments().getBoolean(key);
    }

    public void showLoader(boolean show) {
        // Without an activity there is no window for the dialog, so a show request is ignored
        // then.
        if (show && getActivity() != null) {
            if (loader == null) {
                loader = new ProgressDialog(getActivity());
                loader.setCancelable(false);
            }
            loader.show();
        } else if (loader != null) {
            loader.dismiss();
        }
    }

    @Override
    public boolean managedBackButton() {
        // Returns false when nothing was popped: the argument is absent, there is no fragment
        // manager, or the back stack is empty.
        if (argument("com.galdano.sdk.ARG_CAN_GO_BACK") && getFragmentManager() != null
                && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
