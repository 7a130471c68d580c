/*
 * Drives the SDK end to end under Robolectric. It starts the Galdano backend on its default port
 * with one account and opens HostActivity, then prints the screen the frame manager shows at three
 * points: before sign-in, after the landing sign-in tap, and after the account's credentials are
 * submitted. Each settle call lets background requests and posted main-thread work finish before
 * the screen is read. The backend is stopped in finally even when a step throws.
 */
package com.galdano.sdk.example;

import static com.cymevel.elitehero01.UnityRun.settle;

import android.widget.Button;
import android.widget.EditText;

import com.galdano.backend.GaldanoBackend;
import com.galdano.sdk.R;
import com.galdano.sdk.managers.FrameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's start: the backend stand-in on this machine and the host activity under Robolectric;
 * prints which screen shows, signs a player in and prints it again. Run: mvn test -Dtest=SdkRun
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRun {

    @Test
    public void run() throws Exception {
        GaldanoBackend backend = new GaldanoBackend().start(GaldanoBackend.DEFAULT_PORT);
        try {
            backend.addAccount("hero", "hero@example.com", "secret1");
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            settle(500);
            System.out.println("screen: " + FrameManager.getInstance().getCurrentFragment().getClass().getSimpleName());

            host.findViewById(R.id.landingSignIn).performClick();
            settle(200);
            System.out.println("screen: " + FrameManager.getInstance().getCurrentFragment().getClass().getSimpleName());
            ((EditText) host.findViewById(R.id.username)).setText("hero");
            ((EditText) host.findViewById(R.id.password)).setText("secret1");
            ((Button) host.findViewById(R.id.login)).performClick();
            settle(1000);
            // Prints the fragment object itself, not its class name as the two earlier lines do.
            System.out.println("screen: " + FrameManager.getInstance().getCurrentFragment());
        } finally {
            backend.stop();
        }
    }
}
