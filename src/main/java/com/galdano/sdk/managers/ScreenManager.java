/*
 * Swaps the SDK's screens into one container view and fills a separate navigation view with the
 * drawer menu. loadFragment maps a ScreenItem to a new fragment built from the caller's Bundle. It
 * can first clear the whole back stack, then replaces the container's content under a tag equal to
 * the item's name, and finally tells FrameManager that the SDK's frame is active. createInstance
 * has to run before any loadFragment call, because the container id lives in a static field that
 * starts at 0.
 */
package com.galdano.sdk.managers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galdano.sdk.fragments.DrawerMenuFragment;
import com.galdano.sdk.fragments.FriendsTabsFragment;
import com.galdano.sdk.fragments.GameTabsFragment;
import com.galdano.sdk.fragments.LandingFragment;
import com.galdano.sdk.fragments.RecoverPasswordFragment;
import com.galdano.sdk.fragments.SignInAxesoFragment;
import com.galdano.sdk.fragments.SignUpAxesoFragment;

/** Loads the SDK's screens into the host's content view, and the side menu into its navigation view. */
public class ScreenManager {
    /**
     * Each value picks one fragment in loadFragment, and its name() also serves as that fragment's
     * tag and back-stack entry name.
     */
    public enum ScreenItem {
        SCREEN_LANDING, SCREEN_SIGNIN_AXESO, SCREEN_SIGNUP_AXESO, SCREEN_RECOVER_PASSWORD, SCREEN_GAME_DETAIL, SCREEN_FRIENDS
    }

    /**
     * Shared by every loadFragment call and still 0 until createInstance sets it.
     */
    private static int containerId;

    public static void createInstance(int containerViewId) {
        containerId = containerViewId;
    }

    /** Shows the screen in the SDK's frame; without the back stack, the screens before it are dropped. */
    public static void loadFragment(FragmentActivity activity, ScreenItem screenItem, Bundle args, boolean addToBackStack) {
        Fragment fragment;
        switch (screenItem) {
            case SCREEN_SIGNIN_AXESO:
                fragment = SignInAxesoFragment.newInstance(args);
                break;
            case SCREEN_SIGNUP_AXESO:
                fragment = SignUpAxesoFragment.newInstance(args);
                break;
            case SCREEN_RECOVER_PASSWORD:
                fragment = RecoverPasswordFragment.newInstance(args);
                break;
            case SCREEN_GAME_DETAIL:
                fragment = GameTabsFragment.newInstance(args);
                break;
            case SCREEN_FRIENDS:
                fragment = FriendsTabsFragment.newInstance(args);
                break;
            // SCREEN_LANDING has no case of its own, so it lands here along with any other
            // unlisted item.
            default:
                fragment = LandingFragment.newInstance(args);
                break;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!addToBackStack) {
            // Pops every entry, not just the top one, before the replace. After a load without
            // back stack, Back therefore no longer returns to earlier SDK screens.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, screenItem.name());
        if (addToBackStack) {
            transaction.addToBackStack(screenItem.name());
        }
        // Commits even after the activity has saved its state, so a late load does not throw. The
        // change can be lost if the activity is later restored from that saved state.
        transaction.commitAllowingStateLoss();
        // Runs once the commit is queued, whether or not a back-stack entry was added.
        FrameManager.getInstance().switchActiveFrame(FrameManager.ActiveFrame.GALDANO);
    }

    public static void loadSideMenu(FragmentActivity activity, int navigationViewId) {
        // Targets its own view id rather than containerId and is not added to the back stack. A
        // new DrawerMenuFragment replaces whatever was there before.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(navigationViewId, new DrawerMenuFragment()).commitAllowingStateLoss();
    }
}
