/*
 * Tests GaldanoApiClient as the host's entry point. It covers the manifest keys it requires, what
 * start shows with and without a session, how the game status and the menu drawer survive activity
 * recreation, and that receivers and the billing connection are released in the matching lifecycle
 * step.
 */
package com.galdano.sdk.managers;

import static com.cymevel.elitehero01.UnityRun.installStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import com.galdano.sdk.R;
import com.galdano.sdk.SdkTestBase;
import com.galdano.sdk.example.HostActivity;
import com.galdano.sdk.fragments.LandingFragment;
import com.galdano.sdk.receivers.ConnectionReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

public class GaldanoApiClientTest extends SdkTestBase {

    /**
     * The SDK's screens live in the view with the CONTENT id. It is visible while they cover the
     * game.
     */
    private boolean sdkFrameShows() {
        return host.findViewById(HostActivity.CONTENT).getVisibility() == View.VISIBLE;
    }

    @Test
    public void withNeedsEveryKeyOfTheManifest() {
        // The package's meta-data is edited in place. Removing one key makes with throw an error
        // naming that key, and putting it back lets the client read game id "1".
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String key = metaData.getString("com.galdano.sdk.googleApiKey");
        metaData.remove("com.galdano.sdk.googleApiKey");
        try {
            GaldanoApiClient.with(app);
            fail();
        } catch (RuntimeException e) {
            assertEquals("The application's meta-data lacks com.galdano.sdk.googleApiKey", e.getMessage());
        }
        metaData.putString("com.galdano.sdk.googleApiKey", key);
        assertEquals("1", GaldanoApiClient.with(app).getGameId());
    }

    @Test
    public void startWithoutASessionShowsTheLandingAndRegistersTheDeviceOnce() throws Exception {
        startHost();
        assertTrue(screen() instanceof LandingFragment);
        assertTrue(sdkFrameShows());
        assertTrue(until(() -> RegistrationManager.isDeviceFullyRegistered(app)));
        assertEquals(1, backend.devices.size());

        // The registration is remembered on the device. A full restart after clearing the
        // backend's list must register nothing again.
        backend.devices.clear();
        hostController.pause().stop().destroy();
        startHost();
        Thread.sleep(300);
        until(() -> true);
        assertTrue(backend.devices.isEmpty());
    }

    @Test
    public void startWithASessionLoadsTheGameAndRotationKeepsItsState() throws Exception {
        signIn("ana");
        startHost();
        // With a stored session the game starts at once. The SDK frame stays hidden and only the
        // sign-in event is recorded.
        assertEquals(GameManager.GameStatus.PLAYING, GameManager.gameStatus);
        assertFalse(sdkFrameShows());
        assertEquals(List.of("in ana"), events);

        hostController.recreate();
        host = hostController.get();
        assertEquals(GameManager.GameStatus.PLAYING, GameManager.gameStatus);
        assertFalse(sdkFrameShows());

        GaldanoApiClient.getInstance().openGaldanoMenu();
        until(() -> FrameManager.getInstance().isDrawerOpen());
        // The saved state carries the open drawer. After recreation the drawer is open again and
        // the game is PAUSED, not playing.
        Bundle state = new Bundle();
        GaldanoApiClient.getInstance().onSaveInstanceState(state);
        assertTrue(state.getBoolean("com.galdano.sdk.ARG_IS_DRAWER_OPEN"));
        hostController.recreate();
        host = hostController.get();
        assertEquals(GameManager.GameStatus.PAUSED, GameManager.gameStatus);
        assertTrue(FrameManager.getInstance().isDrawerOpen());

        // Opening Friends from the menu stops the game. After the next recreation the SDK frame
        // shows and the drawer is closed.
        click(R.id.menuFriends);
        assertEquals(GameManager.GameStatus.STOPPED, GameManager.gameStatus);
        hostController.recreate();
        host = hostController.get();
        assertTrue(sdkFrameShows());
        assertFalse(FrameManager.getInstance().isDrawerOpen());
    }

    @Test
    public void lifecycleCallsPairUp() throws Exception {
        installStore();
        startHost();
        ShadowApplication application = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // The connectivity receiver is registered on start and gone after pause. The billing
        // service connection is unbound once the activity is destroyed.
        assertTrue(application.getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() instanceof ConnectionReceiver));
        assertTrue(until(() -> IabManager.getInstance().mService != null));
        hostController.pause();
        assertFalse(application.getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() instanceof ConnectionReceiver));
        hostController.stop().destroy();
        assertTrue(application.getUnboundServiceConnections().contains(IabManager.getInstance().mServiceConn));
    }
}
