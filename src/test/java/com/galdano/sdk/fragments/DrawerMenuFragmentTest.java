/*
 * Tests of the SDK's side drawer menu through the example host activity. They cover opening and
 * closing the menu from the game, which pauses and resumes play, and the unread counts fetched
 * from the backend or set locally. They also cover the screens each menu item opens, logging out,
 * and paying for a bundle with the account balance.
 */
package com.galdano.sdk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.SdkTestBase;
import com.galdano.sdk.dialogs.BuyBundleDialog;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.managers.GameManager;
import com.galdano.sdk.managers.NotificationManager;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.GaldanoBundle;
import com.galdano.sdk.models.MenuNotifications;
import com.galdano.sdk.utils.PrefsUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class DrawerMenuFragmentTest extends SdkTestBase {
    private final GameManager.GameStatus playing = GameManager.GameStatus.PLAYING, paused = GameManager.GameStatus.PAUSED;

    @Test
    public void theGameOpensAndClosesTheMenu() throws Exception {
        signIn("ana");
        startHost();
        // Startup recordings are dropped so the list holds only what the menu's opening and
        // closing report.
        events.clear();
        GaldanoApiClient client = GaldanoApiClient.getInstance();
        client.openGaldanoMenu();
        assertTrue(until(() -> FrameManager.getInstance().isDrawerOpen()));
        client.closeGaldanoMenu();
        assertTrue(until(() -> !FrameManager.getInstance().isDrawerOpen()));
        // Opening pauses the game and closing resumes it, so exactly these two changes are
        // expected.
        assertEquals(List.of(paused, playing), events);

        client.openGaldanoMenu();
        until(() -> FrameManager.getInstance().isDrawerOpen());
        // While the drawer is open, back closes it and returns true. Once it is closed, back
        // returns false and is left to the host.
        assertTrue(client.onBackPressed());
        assertTrue(until(() -> !FrameManager.getInstance().isDrawerOpen()));
        assertEquals(playing, GameManager.gameStatus);
        assertFalse(client.onBackPressed());
    }

    @Test
    public void aRestoredSessionsStartAndTheMenuOpeningFetchTheCounts() throws Exception {
        signIn("ana");
        // One pending request on the backend is expected to appear as a friends count of "1" once
        // the restored session has started.
        backend.account("ana").requests.add("bo");
        startHost();
        TextView friendsCount = (TextView) host.findViewById(R.id.menuFriendsCount);
        assertTrue(until(() -> friendsCount.getText().toString().equals("1")));

        backend.account("ana").requests.add("cy");
        // Setting the stored menu-notification timestamp to 0 makes the saved counts look stale.
        // Opening the menu then fetches them again and picks up the second request.
        PrefsUtil.saveLong(app, "PREFS_GALDANO", "com.galdano.sdk.PREFS_MENU_NOTIFICATIONS_TIMESTAMP", 0L);
        GaldanoApiClient.getInstance().openGaldanoMenu();
        assertTrue(until(() -> friendsCount.getText().toString().equals("2")));
    }

    @Test
    public void unreadCountsAndTheMenusItems() throws Exception {
        signIn("ana");
        startHost();
        // Waiting for the startup fetch to finish stops it from overwriting the counts set by hand
        // below.
        assertTrue(until(() -> !NotificationManager.needsRefresh(app)));
        // Two updates with different gameId values and the same linx. The test expects a game
        // count of "2" and a friends count of "3", not 6.
        for (String json : new String[] {"{gameId:2, linx:3}", "{gameId:4, linx:3}"}) {
            NotificationManager.updateNotifications(app, new Gson().fromJson(json, MenuNotifications.class));
        }
        // The counts are asserted without waiting, so showNotifications is expected to update the
        // views directly.
        PrivateManager.notifierSubject.showNotifications();
        TextView gameCount = (TextView) host.findViewById(R.id.menuGameCount);
        assertEquals("2", gameCount.getText().toString());
        assertEquals("3", ((TextView) host.findViewById(R.id.menuFriendsCount)).getText().toString());

        // Opening the game screen hides its count and leaves the game stopped. Going back to the
        // game resumes play and leaves no SDK screen.
        click(R.id.menuGame);
        assertTrue(screen() instanceof GameTabsFragment);
        assertEquals(View.GONE, gameCount.getVisibility());
        assertEquals(GameManager.GameStatus.STOPPED, GameManager.gameStatus);
        click(R.id.menuFriends);
        assertTrue(screen() instanceof FriendsTabsFragment);
        assertEquals(View.GONE, host.findViewById(R.id.menuFriendsCount).getVisibility());
        click(R.id.menuBackToGame);
        assertEquals(playing, GameManager.gameStatus);
        assertNull(screen());

        events.clear();
        // Logging out is expected to clear the session, report STOPPED then "out", show the
        // landing screen and log "logged out" under the Facebook tag.
        click(R.id.menuLogout);
        assertNull(SessionManager.getInstance().getSession());
        assertEquals(List.of(GameManager.GameStatus.STOPPED, "out"), events);
        assertTrue(screen() instanceof LandingFragment);
        assertEquals("logged out", ShadowLog.getLogsForTag("Facebook").get(0).msg);
    }

    @Test
    public void bundlePaymentDialog() throws Exception {
        signIn("ana");
        // A balance of 100 minus the bundle's 30 credits gives the 70 asserted after paying with
        // the balance.
        backend.account("ana").balance = 100;
        startHost();
        Calls calls = new Calls();
        GaldanoApiClient.getInstance().showBundlePaymentDialog(host,
                new Gson().fromJson("{id:1, name:'Handful of gems', credits:30, price:0.99}", GaldanoBundle.class), calls);
        // The dialog is expected to be looked up by tag only after one looper pass has run.
        until(() -> true);
        BuyBundleDialog dialog = (BuyBundleDialog) host.getSupportFragmentManager().findFragmentByTag("buyBundleDialog");
        assertEquals("30 credits or 0.99 on Google Play", ((TextView) dialog.getView().findViewById(R.id.bundlePrice)).getText().toString());
        dialog.getView().findViewById(R.id.payWithBalance).performClick();
        assertEquals("ok", calls.nth(0));
        assertEquals(70, backend.account("ana").balance);
    }
}
