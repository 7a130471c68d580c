/*
 * Tests CommunityManager against the fake backend. The signed-in account has two friends, and only
 * one of them lists game 1. A shared Calls object collects each callback result in arrival order:
 * successes appear as the returned object or "ok", failures as "error: " followed by the message.
 */
package com.galdano.sdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdano.sdk.SdkTestBase;
import com.galdano.sdk.models.GaldanoFriendsList;
import com.galdano.sdk.models.GaldanoUser;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.models.XplayerToInvite;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class CommunityManagerTest extends SdkTestBase {
    private CommunityManager community;
    /**
     * One collector serves every call in a test, so the indices passed to nth keep counting across
     * all of them.
     */
    private final Calls calls = new Calls();

    @Before
    public void players() {
        signIn("ana");
        // Only this friend gets game 1. The invite list below expects the other friend, who lacks
        // it.
        backend.addAccount("bob", "bob@example.com", "secret1").games.add(1);
        backend.addAccount("cid", "cid@example.com", "secret1");
        backend.befriend("ana", "bob");
        backend.befriend("ana", "cid");
        CommunityManager.createInstance(app);
        community = CommunityManager.getInstance();
    }

    @Test
    public void friendsInvitesMessagesAndProfiles() throws Exception {
        // Two friends exist but the page lists one. The first page therefore reports no previous
        // page as -1 and the next page as 1.
        community.getFriendsPublic("ana", 1, 0, calls);
        GaldanoFriendsList page = (GaldanoFriendsList) calls.nth(0);
        assertEquals(2, page.getFriendsNumber());
        assertEquals(-1, page.getPrevious());
        assertEquals(1, page.getNext());
        assertEquals("bob", page.getFriends().get(0).getNickname());

        community.getXplayersToInvite(calls);
        assertEquals("cid", ((List<XplayerToInvite>) calls.nth(1)).get(0).getNickname());
        // Inviting stores a message with that subject in the invitee's inbox on the backend.
        community.inviteXplayer("cid", calls);
        assertEquals("ok", calls.nth(2));
        assertEquals("Play Elite Hero", backend.account("cid").messages.get(0).get("subject").getAsString());
        community.sendMessage("bob", "Tonight", "Raid at nine?", calls);
        assertEquals("ok", calls.nth(3));
        assertEquals("Raid at nine?", backend.account("bob").messages.get(0).get("content").getAsString());

        // A search for a name that does not exist fails. Another user's private profile comes back
        // without an email.
        community.searchUser("zed", calls);
        assertEquals("error: No user with this name.", calls.nth(4));
        community.getGaldanoUser("bob", calls);
        UserPrivate bob = (UserPrivate) calls.nth(5);
        assertEquals("bob", bob.getNickname());
        assertNull(bob.getEmail());
        // The pause and an always-true until let any late callbacks arrive. A count of exactly six
        // proves that each of the six calls answered once.
        Thread.sleep(200);
        until(() -> true);
        assertEquals(6, calls.heard.size());
    }

    @Test
    public void friendRequests() throws Exception {
        community.sendFriendRequest("zed", calls);
        assertEquals("error: User not found", calls.nth(0));
        backend.addAccount("dan", "dan@example.com", "secret1");
        community.sendFriendRequest("dan", calls);
        assertEquals("ok", calls.nth(1));
        assertTrue(backend.account("dan").requests.contains("ana"));

        // Two incoming requests are seeded. Confirming one and rejecting the other must leave the
        // list empty, and the confirmed user now lists the signed-in account as a friend.
        backend.account("ana").requests.add("dan");
        backend.account("ana").requests.add("eve");
        community.confirmFriendRequest("dan", calls);
        assertEquals("ok", calls.nth(2));
        assertTrue(backend.account("dan").friends.contains("ana"));
        community.rejectFriendRequest("eve", calls);
        assertEquals("ok", calls.nth(3));
        assertTrue(backend.account("ana").requests.isEmpty());
        community.unfriend("cid", calls);
        assertEquals("ok", calls.nth(4));
        // Unfriending a second time fails because the first call already ended the friendship.
        community.unfriend("cid", calls);
        assertEquals("error: You are not friends with cid", calls.nth(5));
    }

    @Test
    public void ownProfileIsStoredInTheSessionAndHandedOnPublic() throws Exception {
        backend.account("ana").balance = 120;
        community.getOwnUser(calls);
        GaldanoUser ana = (GaldanoUser) calls.nth(0);
        assertEquals(120, ana.getBalance());
        // A fresh SessionManager reads the stored session, which shows that getOwnUser saved the
        // fetched balance of 120 and did not only pass it to the callback.
        assertEquals(120, new SessionManager(app).getSession().getUser().getBalance());

        // the session is gone by the time the profile arrives
        community.getOwnUser(calls);
        // Logging out right after the request means the reply finds no session, so the callback
        // gets an error instead of the profile.
        SessionManager.getInstance().logout();
        assertEquals("error: You are not signed in.", calls.nth(1));
    }
}
