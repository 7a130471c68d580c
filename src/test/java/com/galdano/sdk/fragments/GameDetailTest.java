/*
 * Tests of the game detail screen. They check what it shows for the signed-in game and its friends
 * who play, with see-more toggles for the description and for the friend list. They also check
 * that back inside the community tab's web page goes back in that page's history. Further cases
 * cover a detail request cut by the activity stopping, and the error screen with retry for another
 * game when there is no session.
 */
package com.galdano.sdk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galdano.backend.GaldanoBackend;
import com.galdano.sdk.R;
import com.galdano.sdk.SdkTestBase;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.managers.ScreenManager;

import org.junit.Test;

public class GameDetailTest extends SdkTestBase {

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void thisGamesDetailWithFriendsPlayingAndItsCommunityTab() throws Exception {
        signIn("ana");
        // Eleven friends of ana, each playing game 1. The first page shows 10 of them and
        // moreFriends loads the eleventh.
        for (int i = 0; i < 11; i++) {
            backend.addAccount("player" + i, "player" + i + "@example.com", "secret1").games.add(1);
            backend.befriend("ana", "player" + i);
        }
        startHost();
        click(R.id.menuGame);
        assertTrue(until(() -> host.findViewById(R.id.nameAbbreviation) != null));
        // The backend's game 1 gives the abbreviation, genres, player count, a shortened
        // description ending in "..." and three gallery images.
        assertEquals("EH", text(R.id.nameAbbreviation));
        assertEquals("Action, RPG", text(R.id.gameGenres));
        assertEquals("12", text(R.id.numberOfPlayers));
        assertTrue(text(R.id.shortDescription).endsWith("..."));
        assertEquals(3, ((ViewPager) host.findViewById(R.id.imagesGallery)).getAdapter().getCount());

        View full = host.findViewById(R.id.fullDescription);
        // The full description is waited on rather than asserted, because it may only be hidden
        // after the looper runs.
        until(() -> full.getVisibility() == View.GONE);
        click(R.id.seeMoreButton);
        assertEquals("See less", text(R.id.seeMoreButton));
        assertEquals(View.VISIBLE, full.getVisibility());
        click(R.id.seeMoreButton);
        assertTrue(until(() -> full.getVisibility() == View.GONE));
        assertEquals("See more", text(R.id.seeMoreButton));

        RecyclerView friends = (RecyclerView) host.findViewById(R.id.friendRecyclerView);
        assertTrue(until(() -> friends.getAdapter() != null));
        // The title counts all 11 friends, while the first page shows 10.
        assertEquals("Friends playing (11)", text(R.id.friendsTitle));
        assertEquals(10, friends.getAdapter().getItemCount());
        click(R.id.moreFriends);
        assertTrue(until(() -> friends.getAdapter().getItemCount() == 11));
        assertEquals(View.GONE, host.findViewById(R.id.moreFriends).getVisibility());

        // back inside the community tab goes back in its page's history
        ((ViewPager) host.findViewById(R.id.viewPager)).setCurrentItem(1);
        until(() -> true);
        // The community tab's fragment is the second child of the detail screen, and its view is
        // the WebView.
        WebView page = (WebView) screen().getChildFragmentManager().getFragments().get(1).getView();
        // Two pushed history entries let the page go back. Back is then consumed by the page,
        // which is asked to go back once, instead of closing the screen.
        shadowOf(page).pushEntryToHistory("https://example.com/community/elite-hero");
        shadowOf(page).pushEntryToHistory("https://example.com/community/elite-hero/topic");
        assertTrue(GaldanoApiClient.getInstance().onBackPressed());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void aDetailRequestCutByAStopIsSentOnRestart() throws Exception {
        startHost();
        // As in the friends test, the click and stop happen while the backend's monitor is held.
        // The detail is expected once the activity has restarted.
        synchronized (backend) {
            click(R.id.menuGame);
            hostController.pause().stop();
        }
        hostController.restart().start().resume();
        assertTrue(until(() -> host.findViewById(R.id.nameAbbreviation) != null));
    }

    @Test
    public void withoutASessionAndAfterAnError() throws Exception {
        startHost();
        // With the backend stopped, loading game 2 fails and the error screen appears.
        backend.stop();
        Bundle args = new Bundle();
        args.putInt("com.galdano.sdk.ARG_GAME_ID", 2);
        ScreenManager.loadFragment(host, ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, args, false);
        assertTrue(until(() -> host.findViewById(R.id.errorScreen).getVisibility() == View.VISIBLE));

        // The new backend takes the same port. Because the field is reassigned, the inherited
        // stopBackend stops this one after the test.
        backend = new GaldanoBackend().start(GaldanoBackend.DEFAULT_PORT);
        click(R.id.errorRetry);
        assertTrue(until(() -> host.findViewById(R.id.nameAbbreviation) != null));
        assertEquals(View.GONE, host.findViewById(R.id.errorScreen).getVisibility());
        assertEquals("RP", text(R.id.nameAbbreviation));
        // Game 2 has no genres and no long description. With no session, the screen shows zero
        // friends and the sign-in prompt.
        assertEquals("Genres not available", text(R.id.gameGenres));
        assertEquals(View.GONE, host.findViewById(R.id.seeMoreButton).getVisibility());
        assertEquals("Friends playing (0)", text(R.id.friendsTitle));
        assertEquals("Sign in to see the friends who play.", text(R.id.noFriends));
    }
}
