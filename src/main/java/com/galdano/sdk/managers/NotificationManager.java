package com.galdano.sdk.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.galdano.sdk.models.MenuItemNotification;
import com.galdano.sdk.models.MenuNotifications;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.MenuNotificationsResponse;
import com.galdano.sdk.utils.CLog;
import com.galdano.sdk.utils.PrefsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Keeps the menu notifications in a static in-memory copy and as JSON in the "PREFS_GALDANO"
 * preferences, and merges each server fetch into that cache.
 */
public class NotificationManager {

    private Context mContext;

    // file local delay for fetching new notifications
    private static final long MENU_NOTIFICATIONS_EXPIRATION_DATE = 30 * 60 * 1000; // 30 minutes

    public static NotificationManager instance;
    public static MenuNotifications currentMenuNotifications;


    /**
     * Only the first call creates the instance, so later contexts are ignored. getInstance returns
     * null until this has run.
     */
    public static void createInstance (Context context) {
        if (instance == null) {
            instance = new NotificationManager(context);
        }
    }

    public static NotificationManager getInstance () {
        return instance;
    }


    /**
     * This constructor is only used internally.
     */
    private NotificationManager(Context context) {
        mContext = context;
    }

    /**
     * Obtains new menu notifications information from the server.
     */
    public void getNewNotifications() {

        // Register before calling the server so the response is delivered to this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The response comes back through EventBus to onEventMainThread, which needs the
        // registration above.
        RequestManager.getInstance(mContext).getMenuNotifications(RequestManager.ENDPOINT_GET_MENU_NOTIFICATIONS);

    }

    /**
     * Obtains them only when a user is signed in and the cached ones are missing or too old.
     */
    public void refreshIfNeeded() {
        if (SessionManager.getInstance().isSessionValid() && needsRefresh(mContext)) {
            getNewNotifications();
        }
    }

    /**
     * Stops listening for and cancels pending menu notifications requests.
     */
    public void unregisterAndCancelRequests() {

        EventBus.getDefault().unregister(this);

        RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_GET_MENU_NOTIFICATIONS);

    }


    /**
     * Merges the fetched notifications into the cached ones and saves the result.
     */
    public static void updateNotifications(Context context, MenuNotifications newNotifications) {

        // Hardcoded games menu item, tracks the last game ID
        MenuItemNotification gamesNotifications = new MenuItemNotification();
        // The merge matches items by id, so this fixed id must stay the same across calls for the
        // game count to build up.
        gamesNotifications.setId(-10);
        gamesNotifications.setLastId(newNotifications.getGameId());
        // This changes the caller's list. Both fixed items are added before
        // removedDeprecatedNotifications runs, so their cached copies are never treated as
        // deprecated.
        newNotifications.getMenuItemNotifications().add(gamesNotifications);


        // Hardcoded friends menu item, tracks the LinX count
        MenuItemNotification friendsNotifications = new MenuItemNotification();
        friendsNotifications.setId(-12);
        friendsNotifications.setNotReadCount(newNotifications.getLinx());
        newNotifications.getMenuItemNotifications().add(friendsNotifications);


        // Remove deprecated items before looping through the list and updating the cache
        removedDeprecatedNotifications(context, newNotifications);


        // If cached notifications are present (this is not the first time we're updating the notifications)
        // Use the passed notifications and update them with last ID and not read count.
        MenuNotifications cachedMenuNotifications = NotificationManager.getMenuNotifications(context);

        // We will temporarily store the items to be added here to avoid a java.util.ConcurrentModificationException.
        ArrayList<MenuItemNotification> itemsToBeAdded = new ArrayList<MenuItemNotification>();

        // On the first update there is nothing to diff against, so the items are stored with the
        // counts they arrived with.
        if (cachedMenuNotifications != null) {

            // Loop new notifications
            for (MenuItemNotification menuItem : newNotifications.getMenuItemNotifications()) {

                // Try to find in cache the new notification matched by the menu item ID
                MenuItemNotification cachedMenuItem = MenuNotifications.findItemById(
                        cachedMenuNotifications.getMenuItemNotifications(), menuItem.getId()
                );

                // If not found in cache, add it.
                if (cachedMenuItem == null) {

                    // New items join the cache with their fetched not read count.
                    itemsToBeAdded.add(menuItem);

                } else {
                    /*
                     * If found in cache, copy the not read count for the friends item,
                     * otherwise update the last ID and add the difference to the not read count.
                     */
                    if (menuItem.getId() == -12) {

                        // The friends count is replaced, not added, because the server sends a
                        // total.
                        cachedMenuItem.setNotReadCount(menuItem.getNotReadCount());

                    } else {

                        // Difference between the newly fetched last ID and the cached one
                        int difference = menuItem.getLastId() - cachedMenuItem.getLastId();
                        // For example, a cached last ID of 40 with a count of 3 and a fetched last
                        // ID of 45 give a last ID of 45 and a count of 8. A fetched ID that is
                        // equal or lower changes nothing, so the last ID never goes down.
                        if (difference > 0) {

                            cachedMenuItem.setLastId(menuItem.getLastId());
                            cachedMenuItem.setNotReadCount(cachedMenuItem.getNotReadCount() + difference);

                        }

                    }

                }

            }

            // Add new notifications having avoided a java.util.ConcurrentModificationException
            cachedMenuNotifications.getMenuItemNotifications().addAll(itemsToBeAdded);

            // Repeated old and new notifications with updated values are saved
            saveMenuNotifications(context, cachedMenuNotifications);

        }
        // This is the first time we're updating the notifications; save new notifications
        else {

            // Save all new notifications
            saveMenuNotifications(context, newNotifications);

        }

    }


    /**
     * Removes from the cache the items that are not present in the new notifications.
     */
    public static void removedDeprecatedNotifications(Context context, MenuNotifications newNotifications) {

        // We will temporarily store the items to be removed here to avoid a
        // java.util.ConcurrentModificationException.
        ArrayList<MenuItemNotification> itemsToBeRemoved = new ArrayList<MenuItemNotification>();

        // With no cache there is nothing to prune, and nothing is saved.
        MenuNotifications cachedMenuNotifications = NotificationManager.getMenuNotifications(context);
        if (cachedMenuNotifications != null) {

            // Loop cached menu notifications
            for (MenuItemNotification menuItem : cachedMenuNotifications.getMenuItemNotifications()) {

                // Try to find in the new notifications the cached item matched by the menu item ID
                MenuItemNotification newMenuItem = MenuNotifications.findItemById(
                        newNotifications.getMenuItemNotifications(), menuItem.getId()
                );

                // If not found in new notifications, the cached menu item was deprecated and should be removed.
                if (newMenuItem == null) {
                    itemsToBeRemoved.add(menuItem);
                }

            }

            // Remove deprecated items
            for (MenuItemNotification menuItem : itemsToBeRemoved) {
                // The removed objects are elements of this same list.
                cachedMenuNotifications.getMenuItemNotifications().remove(menuItem);
            }

            // This saves even when nothing was removed, which also moves the refresh timestamp.
            saveMenuNotifications(context, cachedMenuNotifications);

        }

    }


    /**
     * Resets the not read count of the given menu item and refreshes the notifications display.
     *
     * @param context
     * @param menuNotId
     */
    public static void markNotificationAsRead(Context context, int menuNotId) {

        // Updates cache
        MenuNotifications cachedMenuNotifications = NotificationManager.getMenuNotifications(context);
        // When there is no cache or no matching item, nothing is saved, but the interface is still
        // refreshed below.
        if (cachedMenuNotifications != null) {

            // Try to find in cache the menu notification matched by the menu item ID
            MenuItemNotification menuItem = MenuNotifications.findItemById(
                    cachedMenuNotifications.getMenuItemNotifications(), menuNotId
            );

            if (menuItem != null) {

                menuItem.setNotReadCount(0);
                saveMenuNotifications(context, cachedMenuNotifications);

            }

        }

        // And updates interface also
        PrivateManager.notifierSubject.showNotifications();

    }

    /**
     * Returns the total not read count of the cached notifications.
     */
    public static int hasNewNotifications(Context context) {

        int notReadCount = 0;

        MenuNotifications cachedMenuNotifications = NotificationManager.getMenuNotifications(context);
        if (cachedMenuNotifications != null) {

            for (MenuItemNotification menuItem : cachedMenuNotifications.getMenuItemNotifications()) {

                // Zero and negative counts add nothing. Counts of 3, -1 and 2 give 5.
                if (menuItem.getNotReadCount() > 0) {
                    notReadCount += menuItem.getNotReadCount();
                }

            }

        }

        return notReadCount;

    }


    /**
     * Whether the cached notifications are older than the expiration delay.
     */
    public static boolean needsRefresh(Context context) {

        // A default of 0 makes the difference huge, so a cache that was never saved always needs a
        // refresh.
        long previousTimestamp = PrefsUtil.readLong(
                context,
                "PREFS_GALDANO",
                "com.galdano.sdk.PREFS_MENU_NOTIFICATIONS_TIMESTAMP",
                0L
        );
        long difference = System.currentTimeMillis() - previousTimestamp;

        // The limit is 30 × 60 × 1000 = 1,800,000 ms. The timestamp is written on every save,
        // including mark-as-read, so this measures time since the last save rather than the last
        // fetch.
        return difference > MENU_NOTIFICATIONS_EXPIRATION_DATE;

    }


    /**
     * Returns the in-memory notifications, or the ones stored in preferences.
     */
    public static MenuNotifications getMenuNotifications (Context context) {
        MenuNotifications menuNotifications;
        // A copy parsed from preferences is not kept in memory, so changes to it only last if it
        // is passed to saveMenuNotifications.
        if (NotificationManager.currentMenuNotifications == null) {

            String jsonMenuNotifications = PrefsUtil.readString(
                    context,
                    "PREFS_GALDANO",
                    "com.galdano.sdk.PREFS_MENU_NOTIFICATIONS",
                    ""
            );

            // An empty string means nothing was stored, and the result is null.
            menuNotifications = jsonMenuNotifications.isEmpty() ? null : new Gson().fromJson(
                    jsonMenuNotifications, MenuNotifications.class
            );

        }
        else {
            menuNotifications = NotificationManager.currentMenuNotifications;
        }
        return menuNotifications;
    }


    /**
     * Stores the notifications in memory and in preferences.
     */
    public static void saveMenuNotifications (Context context, MenuNotifications menuNotifications) {
        // Memory and preferences start from the same object. Later changes to it show up in memory
        // at once, but reach preferences only on the next save.
        NotificationManager.currentMenuNotifications = menuNotifications;

        PrefsUtil.saveString(
                context,
                "PREFS_GALDANO",
                "com.galdano.sdk.PREFS_MENU_NOTIFICATIONS",
                new Gson().toJson(menuNotifications)
        );


        // Update timestamp
        PrefsUtil.saveLong(
                context,
                "PREFS_GALDANO",
                "com.galdano.sdk.PREFS_MENU_NOTIFICATIONS_TIMESTAMP",
                System.currentTimeMillis()
        );

    }


    /**
     * Receives the menu notifications response and updates the cache.
     */
    public void onEventMainThread(MenuNotificationsResponse menuNotificationsResponse) {

        CLog.i("Axeso5", "onEvent callback received: MenuNotificationsResponse");

        // A response that fails this check leaves the cache and the interface untouched.
        if (BaseResponse.isOkAndWellFormed(menuNotificationsResponse)) {

            MenuNotifications menuNotifications = new Gson().fromJson(
                    menuNotificationsResponse.getMessage(), MenuNotifications.class
            );

            // Updates cache
            updateNotifications(mContext, menuNotifications);

            // Updates menu item notifications
            PrivateManager.notifierSubject.showNotifications();

        }

    }

}
