/*
 * Tests GaldanoInterstitial, reading the ad and analytics calls back from their log tags. A tag
 * picks the ad unit, and loading starts at construction. Show does nothing until an ad is loaded,
 * then logs the show with an analytics event, and each close loads the next ad.
 */
package com.galdano.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.galdano.sdk.SdkTestBase;
import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class GaldanoInterstitialTest extends SdkTestBase {

    /**
     * Gives the newest message under the tag. It throws if nothing has been logged yet.
     */
    private static String lastLog(String tag) {
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void adUnitByTagShownOnceLoadedAndTracked() throws Exception {
        final GaldanoInterstitial levelEnd = new GaldanoInterstitial(app, "level_end");
        assertTrue(lastLog("Ads").startsWith("load ca-app-pub-0000000000000000/1111111111"));
        assertFalse(levelEnd.isReady());
        // Shown before the load completes, nothing is displayed and no analytics hit is sent.
        levelEnd.show();
        assertTrue(ShadowLog.getLogsForTag("GAv4").isEmpty());
        assertTrue(until(levelEnd::isReady));
        levelEnd.show();
        assertEquals("show ca-app-pub-0000000000000000/1111111111", ShadowLog.getLogsForTag("Ads").get(1).msg);
        // The event's label is the tag the interstitial was made with.
        assertTrue(lastLog("GAv4").contains("&ea=Show, &ec=AdMob, &el=level_end"));
        // closing it loads the next one
        assertTrue(lastLog("Ads").startsWith("load ca-app-pub-0000000000000000/1111111111"));

        // the caller's listener hears each load, and a close still loads the next ad
        final List<String> heard = new ArrayList<String>();
        // The listener is set while the next ad is loading. It hears that load and the one after
        // the next show, which makes two.
        levelEnd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }
        });
        assertTrue(until(levelEnd::isReady));
        levelEnd.show();
        assertTrue(until(() -> heard.size() == 2));

        // A tag with no unit of its own falls back to a different unit id.
        new GaldanoInterstitial(app, "no_such_tag");
        assertTrue(lastLog("Ads").startsWith("load ca-app-pub-0000000000000000/0000000000"));

        // A context whose assets cannot be read must not make the constructor throw. The ad never
        // becomes ready, even after until waits with a condition that is never met, and a listener
        // can still be set.
        final GaldanoInterstitial noUnit = new GaldanoInterstitial(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("no assets");
            }
        });
        until(() -> false);
        assertFalse(noUnit.isReady());
        noUnit.setAdListener(new AdListener() {
        });
    }
}
