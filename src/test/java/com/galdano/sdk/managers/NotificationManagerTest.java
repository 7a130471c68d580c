/*
 * Tests NotificationManager's cached menu notifications. Each update is merged into the stored
 * cache, not written over it. The game and linx counters become items -10 and -12, the total of
 * unread counts is reported, and the cache is refreshed once its timestamp is old.
 */
package com.galdano.sdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdano.sdk.SdkTestBase;
import com.galdano.sdk.models.MenuItemNotification;
import com.galdano.sdk.models.MenuNotifications;
import com.galdano.sdk.utils.PrefsUtil;
import com.google.gson.Gson;

import org.junit.Test;

public class NotificationManagerTest extends SdkTestBase {

    private void update(String json) {
        NotificationManager.updateNotifications(app, new Gson().fromJson(json, MenuNotifications.class));
    }

    private MenuItemNotification item(int id) {
        return MenuNotifications.findItemById(NotificationManager.getMenuNotifications(app).getMenuItemNotifications(), id);
    }

    @Test
    public void fetchesMergeIntoTheCache() {
        // gameId 5 becomes item -10's lastId, and linx 2 becomes item -12's unread count.
        update("{gameId:5, linx:2, menuItemNotifications:[{id:1, lastId:40, notReadCount:3}, {id:2, lastId:7}]}");
        assertEquals(5, item(-10).getLastId());
        assertEquals(2, item(-12).getNotReadCount());

        // Item 1's lastId moves from 40 to 45, so its unread count grows by 5, from 3 to 8. Item 2
        // is absent and dropped, and item 3 is new with 4. Item -10 goes from lastId 5 to 8,
        // giving 3 unread. linx 1 replaces the count with 1.
        update("{gameId:8, linx:1, menuItemNotifications:[{id:1, lastId:45}, {id:3, lastId:1, notReadCount:4}]}");
        assertEquals(45, item(1).getLastId());
        assertEquals(8, item(1).getNotReadCount());
        assertNull(item(2));
        assertEquals(4, item(3).getNotReadCount());
        assertEquals(3, item(-10).getNotReadCount());
        assertEquals(1, item(-12).getNotReadCount());

        // Lower ids never move a lastId back: gameId 6 leaves item -10 at 8, and 44 leaves item 1
        // at 45. The total is 8+4+3+1 = 16, and item 4's negative count adds nothing to it.
        update("{gameId:6, linx:1, menuItemNotifications:[{id:1, lastId:44}, {id:3, lastId:1}, {id:4, notReadCount:-5}]}");
        assertEquals(8, item(-10).getLastId());
        assertEquals(45, item(1).getLastId());
        assertEquals(8 + 4 + 3 + 1, NotificationManager.hasNewNotifications(app));

        // Marking item 1 read zeroes its count, so the total drops by 8, to 8.
        NotificationManager.markNotificationAsRead(app, 1);
        assertEquals(0, item(1).getNotReadCount());
        assertEquals(4 + 3 + 1, NotificationManager.hasNewNotifications(app));

        assertFalse(NotificationManager.needsRefresh(app));
        // A fresh cache needs no refresh. A timestamp 31 minutes old, 31*60*1000 ms back, does
        // need one.
        PrefsUtil.saveLong(app, "PREFS_GALDANO", "com.galdano.sdk.PREFS_MENU_NOTIFICATIONS_TIMESTAMP", System.currentTimeMillis() - 31 * 60 * 1000);
        assertTrue(NotificationManager.needsRefresh(app));
    }

    @Test
    public void aFetchFromTheServerFillsTheCache() throws Exception {
        signIn("ana");
        backend.account("ana").requests.add("bob");
        NotificationManager.createInstance(app);
        // With one pending friend request on the backend, the fetch fills the cache from the
        // server's answer.
        NotificationManager.getInstance().getNewNotifications();
        until(() -> NotificationManager.getMenuNotifications(app) != null);
        assertEquals(1, item(-12).getNotReadCount());
        assertEquals(2, item(-10).getLastId());
    }
}
