/*
 * Holds the host activity's toolbar, drawer, navigation view and SDK content view, and switches
 * between showing the game and showing the SDK's screens. createInstance must run before
 * getInstance returns anything. initMainViews must run before any other method, because the rest
 * use the views it looks up. Drawer actions set the drawer's lock mode and record the result in
 * DrawerMenuFragment.drawerStatus. Closing the drawer while the game is paused resumes the game
 * through GameManager.startGamePlay, which in turn locks the drawer closed and restores the game's
 * orientation.
 */
package com.galdano.sdk.managers;

import android.content.pm.ActivityInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.galdano.sdk.fragments.DrawerMenuFragment;

/**
 * The host activity's two frames: the game, and the SDK's screens (the toolbar and the content
 * view), plus the side menu's drawer. The SDK's frame shows over the game while it is active.
 */
public class FrameManager {
    public enum ActiveFrame { GAME, GALDANO }

    /**
     * Replaced on each createInstance call and cleared by release, so getInstance can return null.
     */
    private static FrameManager instance;

    private final AppCompatActivity activity;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View contentView;
    /**
     * Kept so that getCurrentFragment can find the fragment shown in the content container.
     */
    private int contentViewId;

    public static void createInstance(AppCompatActivity activity) {
        instance = new FrameManager(activity);
    }

    public static FrameManager getInstance() {
        return instance;
    }

    private FrameManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void initMainViews(int toolbarId, int drawerLayoutId, int navigationViewId, int contentViewId) {
        toolbar = (Toolbar) activity.findViewById(toolbarId);
        drawerLayout = (DrawerLayout) activity.findViewById(drawerLayoutId);
        navigationView = (NavigationView) activity.findViewById(navigationViewId);
        contentView = activity.findViewById(contentViewId);
        this.contentViewId = contentViewId;
        activity.setSupportActionBar(toolbar);
        // opening the side menu refreshes its counts; closing it over a paused game gives the game back
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                NotificationManager.getInstance().refreshIfNeeded();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (GameManager.gameStatus == GameManager.GameStatus.PAUSED) {
                    GameManager.startGamePlay();
                }
            }
        });
    }

    public void switchActiveFrame(ActiveFrame activeFrame) {
        // For GAME, only the toolbar and the content view are hidden; the game's own views are not
        // touched here, so the game shows once the SDK's views are gone.
        int visibility = activeFrame == ActiveFrame.GALDANO ? View.VISIBLE : View.GONE;
        toolbar.setVisibility(visibility);
        contentView.setVisibility(visibility);
    }

    /** Shows the game: the SDK's screens are removed when asked, and the game plays. */
    public void loadGame(boolean removeScreens) {
        if (removeScreens) {
            removeMainFrameViews();
        }
        switchActiveFrame(ActiveFrame.GAME);
        // startGamePlay also locks the drawer closed and restores the game's orientation.
        GameManager.startGamePlay();
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(navigationView);
    }

    public void applyDrawerAction(DrawerMenuFragment.DrawerAction drawerAction) {
        // OPEN unlocks the drawer and opens it, and CLOSED_UNLOCKED unlocks it but closes it.
        // Every other action, such as CLOSED_LOCKED, locks it closed, and all of them animate.
        switch (drawerAction) {
            case OPEN:
                changeDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, true, true);
                break;
            case CLOSED_UNLOCKED:
                changeDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, false, true);
                break;
            default:
                changeDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, false, true);
                break;
        }
    }

    /** Sets the drawer's lock mode, opens or closes it, and records the drawer's status. */
    public void changeDrawerLockMode(int lockMode, boolean open, boolean animate) {
        drawerLayout.setDrawerLockMode(lockMode, navigationView);
        if (open) {
            drawerLayout.openDrawer(navigationView, animate);
        } else {
            drawerLayout.closeDrawer(navigationView, animate);
        }
        // Example: lockMode LOCK_MODE_UNLOCKED with open false records CLOSED_UNLOCKED, while open
        // true records OPEN whatever the lock mode.
        DrawerMenuFragment.drawerStatus = open ? DrawerMenuFragment.DrawerAction.OPEN
                : lockMode == DrawerLayout.LOCK_MODE_LOCKED_CLOSED ? DrawerMenuFragment.DrawerAction.CLOSED_LOCKED
                : DrawerMenuFragment.DrawerAction.CLOSED_UNLOCKED;
    }

    /** Frees the orientation while the SDK shows, or gives back the one the game asked for. */
    public void restoreScreenOrientationLock(boolean unlock) {
        activity.setRequestedOrientation(unlock ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : GaldanoApiClient.savedRequestedOrientation);
    }

    public void removeMainFrameViews() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry at once, so no SDK
        // screen returns on back.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment current = getCurrentFragment();
        // A fragment added without the back stack survives the pop, so it is removed directly;
        // allowing state loss lets this run even after the activity has saved its state.
        if (current != null) {
            fragmentManager.beginTransaction().remove(current).commitNowAllowingStateLoss();
        }
    }

    public Fragment getCurrentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(contentViewId);
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void release() {
        // Only drops the static reference; the views and the drawer listener set up earlier stay
        // attached.
        instance = null;
    }
}
