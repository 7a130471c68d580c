/*
 * Tests of the friends screen reached from the drawer. They cover pending friend requests that
 * load in pages, confirming and rejecting a request against the backend, and a load cut short by
 * the activity stopping. They also cover an OK answer carrying no list, the messenger menu item,
 * and the sign-in prompt a guest sees.
 */
package com.galdano.sdk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.util.Log;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.SdkTestBase;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.models.responses.PendingFriendRequestsResponse;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FriendsTabsTest extends SdkTestBase {

    @Test
    public void pendingRequestsPagedConfirmedAndRejected() throws Exception {
        signIn("ana");
        startHost();
        click(R.id.menuFriends);
        // With no requests on the backend, the empty-list message is shown.
        assertTrue(until(() -> host.findViewById(R.id.emptyListMessage).getVisibility() == View.VISIBLE));

        // This adds 25 accounts, asker10 to asker34, each with a pending request to ana.
        for (int i = 10; i < 35; i++) {
            backend.addAccount("asker" + i, "asker" + i + "@example.com", "secret1");
            backend.account("ana").requests.add("asker" + i);
        }
        // Clicking the menu item again reloads the screen so the new requests are fetched.
        click(R.id.menuFriends);
        RecyclerView requests = (RecyclerView) host.findViewById(R.id.pendingFriendsListView);
        assertTrue(until(() -> requests.getAdapter() != null));
        // The first page shows 20 rows while the tab title counts all 25. Scrolling to row 19, the
        // last one loaded, fetches the remaining 5.
        assertEquals(20, requests.getAdapter().getItemCount());
        assertEquals("Requests (25)", ((TabLayout) host.findViewById(R.id.friendsTabLayout)).getTabAt(1).getText().toString());
        requests.scrollToPosition(19);
        assertTrue(until(() -> requests.getAdapter().getItemCount() == 25));

        requests.scrollToPosition(0);
        until(() -> requests.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is asker10, and confirming it makes the backend record the friendship on asker10's
        // side. Rejecting the new row 0, asker11, removes the request without creating a
        // friendship.
        requests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.friendConfirm).performClick();
        assertTrue(until(() -> requests.getAdapter().getItemCount() == 24));
        assertTrue(backend.account("asker10").friends.contains("ana"));
        // After a removal, row 0 must be bound again before its buttons can be clicked.
        until(() -> requests.findViewHolderForAdapterPosition(0) != null);
        requests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.friendReject).performClick();
        assertTrue(until(() -> requests.getAdapter().getItemCount() == 23));
        assertFalse(backend.account("ana").requests.contains("asker11"));
        assertFalse(backend.account("ana").friends.contains("asker11"));

        ((ViewPager) host.findViewById(R.id.friendsViewPager)).setCurrentItem(1);
        until(() -> true);
        shadowOf(host).clickMenuItem(R.id.messenger);
        // The messenger menu item starts a market page activity for the messenger app.
        assertEquals("market://details?id=com.axeso5.messenger", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void requestsCutByAStopLoadOnRestart() throws Exception {
        signIn("ana");
        backend.addAccount("bo", "bo@example.com", "secret1");
        backend.account("ana").requests.add("bo");
        startHost();
        // The click and the stop both happen while this thread holds the backend object's monitor.
        // After the restart, the single request is still expected to show.
        synchronized (backend) {
            click(R.id.menuFriends);
            until(() -> host.findViewById(R.id.pendingFriendsListView) != null);
            hostController.pause().stop();
        }
        hostController.restart().start().resume();
        RecyclerView requests = (RecyclerView) host.findViewById(R.id.pendingFriendsListView);
        assertTrue(until(() -> requests.getAdapter() != null));
        assertEquals(1, requests.getAdapter().getItemCount());

        // an OK answer whose message reads as no list shows the empty message, and nothing throws
        EventBus.getDefault().post(new PendingFriendRequestsResponse().set(RequestManager.RESPONSE_OK, "null"));
        assertTrue(until(() -> host.findViewById(R.id.emptyListMessage).getVisibility() == View.VISIBLE));
        // An error-level entry under the Event tag would mean a subscriber threw while handling
        // the post.
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void aGuestOpeningFriendsIsAskedToSignIn() throws Exception {
        // Without signIn there is no session, and the landing screen's guest button continues as a
        // guest.
        startHost();
        click(R.id.landingGuest);
        GaldanoApiClient.getInstance().openGaldanoMenu();
        until(() -> FrameManager.getInstance().isDrawerOpen());
        click(R.id.menuFriends);
        // The check uses isShown as well as a non-null view, because the prompt can exist without
        // being visible.
        assertTrue(until(() -> host.findViewById(R.id.friendsEmpty) != null && host.findViewById(R.id.friendsEmpty).isShown()));
        assertEquals("Sign in to see the friends who play.", ((TextView) host.findViewById(R.id.friendsEmpty)).getText().toString());
    }
}
