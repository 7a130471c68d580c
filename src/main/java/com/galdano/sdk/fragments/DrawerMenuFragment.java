/*
 * Side menu whose rows open this game's detail, open the friends screen, return to the running
 * game, or log out. Opening a screen goes through open(): it marks that screen's notification item
 * read, stops game play leaving the drawer closed but unlocked, then loads the screen through
 * ScreenManager. While resumed, the fragment is attached to the shared notifier subject, so
 * notification updates call showNotifications to redraw the two unread badges. Each resume also
 * asks the notification manager to refresh.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.interfaces.observers.ObserverNotifications;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.managers.GameManager;
import com.galdano.sdk.managers.NotificationManager;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.MenuItemNotification;
import com.galdano.sdk.models.MenuNotifications;

/**
 * The side menu: this game's detail, the friends screen, back to the game and log out, with the
 * unread counts of the games (-10) and friends (-12) notification items.
 */
public class DrawerMenuFragment extends Fragment implements ObserverNotifications {
    public enum DrawerAction { OPEN, CLOSED_LOCKED, CLOSED_UNLOCKED }

    /** The drawer's last status, kept across a rotation. */
    public static DrawerAction drawerStatus = DrawerAction.CLOSED_LOCKED;

    /**
     * Badge views filled by showCount and hidden when their count is zero.
     */
    private TextView gameCount;
    private TextView friendsCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.drawer_menu, container, false);
        gameCount = (TextView) rootView.findViewById(R.id.menuGameCount);
        friendsCount = (TextView) rootView.findViewById(R.id.menuFriendsCount);
        rootView.findViewById(R.id.menuGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The API client holds the game id as a string, and it is parsed to the int the
                // detail screen's argument needs.
                args.putInt("com.galdano.sdk.ARG_GAME_ID", Integer.parseInt(GaldanoApiClient.getGameId()));
                args.putString("com.galdano.sdk.ARG_GAME_TITLE", GaldanoApiClient.getGameName());
                // -10 is the games notification item, so opening the detail marks the game badge's
                // item read.
                open(ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, args, -10);
            }
        });
        rootView.findViewById(R.id.menuFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No arguments, so the friends screen's BaseFragment back checks read false.
                open(ScreenManager.ScreenItem.SCREEN_FRIENDS, null, -12);
            }
        });
        rootView.findViewById(R.id.menuBackToGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameManager.getInstance().loadGame(true);
            }
        });
        rootView.findViewById(R.id.menuLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager.getInstance().logout(getActivity(), true);
            }
        });
        return rootView;
    }

    private void open(ScreenManager.ScreenItem screen, Bundle args, int notificationId) {
        // The order is: mark the item read, stop game play with the drawer closed and unlocked,
        // then load the screen.
        NotificationManager.markNotificationAsRead(getActivity().getApplicationContext(), notificationId);
        GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerAction.CLOSED_UNLOCKED);
        ScreenManager.loadFragment(getActivity(), screen, args, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While attached, each notification change calls showNotifications; detached again in
        // onPause.
        PrivateManager.notifierSubject.attach(this);
        // Draws the counts already stored at once; newer counts from refreshIfNeeded arrive later
        // through the subject.
        showNotifications();
        NotificationManager.getInstance().refreshIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        PrivateManager.notifierSubject.detach(this);
    }

    @Override
    public void showNotifications() {
        // A null result is handled in showCount as a count of zero for both badges.
        MenuNotifications notifications = NotificationManager.getMenuNotifications(getActivity().getApplicationContext());
        showCount(gameCount, notifications, -10);
        showCount(friendsCount, notifications, -12);
    }

    private static void showCount(TextView view, MenuNotifications notifications, int id) {
        // Example: an item with id -12 and 3 unread shows "3" and is visible. A missing item or a
        // null list gives 0, and the badge is hidden (GONE) instead of showing "0".
        MenuItemNotification item = notifications == null ? null
                : MenuNotifications.findItemById(notifications.getMenuItemNotifications(), id);
        int count = item != null ? item.getNotReadCount() : 0;
        view.setText(String.valueOf(count));
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
