/*
 * Entry screen shown without a session. Sign in and sign up load their screens with both back
 * arguments set, so BaseFragment shows the up arrow there and back pops to this screen. The guest
 * button is visible only when the API client allows guests. It marks the session as a guest and
 * loads the game. On each resume the toolbar shows the game name and the side drawer is locked
 * closed.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdano.sdk.R;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.managers.SessionManager;

/** The first screen without a session: sign in, sign up, or play as a guest where the game allows it. */
public class LandingFragment extends BaseFragment {

    /**
     * Arguments are optional; without them BaseFragment's back checks read false, so its back
     * handling does not pop this screen.
     */
    public static LandingFragment newInstance(Bundle args) {
        LandingFragment fragment = new LandingFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsManager.trackPageView(getActivity().getApplicationContext(), "Landing");
        View rootView = inflater.inflate(R.layout.landing, container, false);
        rootView.findViewById(R.id.landingSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ScreenManager.ScreenItem.SCREEN_SIGNIN_AXESO);
            }
        });
        rootView.findViewById(R.id.landingSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ScreenManager.ScreenItem.SCREEN_SIGNUP_AXESO);
            }
        });
        View guest = rootView.findViewById(R.id.landingGuest);
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        guest.setVisibility(GaldanoApiClient.allowGuestUsers() ? View.VISIBLE : View.GONE);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest flag is set first, so it is already in place when the game starts
                // loading.
                SessionManager.getInstance().setIsGuest(true);
                FrameManager.getInstance().loadGame(true);
            }
        });
        return rootView;
    }

    private void open(ScreenManager.ScreenItem screen) {
        Bundle args = new Bundle();
        // Both flags are read by BaseFragment on the opened screen: can-go-back lets back pop to
        // this landing screen, and show-back-navigation turns on the toolbar's up arrow.
        args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
        args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
        ScreenManager.loadFragment(getActivity(), screen, args, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so the title comes back when this screen returns to the front.
        FrameManager.getInstance().setToolbarTitle(GaldanoApiClient.getGameName());
        // no side menu without a session
        FrameManager.getInstance().changeDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, false, false);
    }
}
