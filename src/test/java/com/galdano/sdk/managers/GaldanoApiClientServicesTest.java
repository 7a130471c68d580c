/*
 * Tests what GaldanoApiClient offers beyond its screens. Analytics hits are read back from the log
 * tag they are written to. Bundles are bought with the account balance or through in-app billing,
 * and purchase logs are resent on start and when connectivity returns.
 */
package com.galdano.sdk.managers;

import static com.cymevel.elitehero01.UnityRun.installStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galdano.sdk.SdkTestBase;
import com.galdano.sdk.models.GaldanoBundle;
import com.galdano.sdk.models.PurchaseLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the host reaches through GaldanoApiClient besides the screens: analytics and bundles. */
public class GaldanoApiClientServicesTest extends SdkTestBase {

    @Test
    public void analyticsHitsCarryTheirValues() {
        GaldanoApiClient client = GaldanoApiClient.with(app);
        client.trackPageView("Shop");
        client.trackEvent("Shop", "Buy", "sword", 3L);
        client.trackCustomEvent("boss");
        client.trackCustomEvent("boss", "dragon");
        client.trackCustomEvent("boss", 7);
        client.trackCustomEvent("boss", "dragon", 9);
        AnalyticsManager.setGaTrackerUserId(app, "ana@example.com");
        client.trackPageView("Home");
        List<String> hits = new ArrayList<String>();
        // The tracker id is cut from each hit so that only the values are compared. The screen
        // name of the last page view is carried into the later events. The first hit starts the
        // session. Custom events get category Custom, with a null label and value 0 when these are
        // omitted. The user id appears only after it is set.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) hits.add(item.msg.replace(", &tid=UA-00000000-0", ""));
        assertEquals(List.of("{&cd=Shop, &sc=start, &t=screenview}",
                "{&cd=Shop, &ea=Buy, &ec=Shop, &el=sword, &ev=3, &t=event}",
                "{&cd=Shop, &ea=boss, &ec=Custom, &el=null, &ev=0, &t=event}",
                "{&cd=Shop, &ea=boss, &ec=Custom, &el=dragon, &ev=0, &t=event}",
                "{&cd=Shop, &ea=boss, &ec=Custom, &el=null, &ev=7, &t=event}",
                "{&cd=Shop, &ea=boss, &ec=Custom, &el=dragon, &ev=9, &t=event}",
                "{&cd=Home, &t=screenview, &uid=ana@example.com}"), hits);
    }

    @Test
    public void bundlesWithTheBalanceAndOnGooglePlay() throws Exception {
        signIn("ana");
        backend.account("ana").balance = 40;
        installStore();
        // a purchase left unlogged is sent once at the start, even with connectivity's sticky broadcast
        PurchaseLog.savePurchaseLog(app, new PurchaseLog(30, 0.99f, null));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        startHost();
        assertTrue(until(() -> PurchaseLog.getPurchaseLog(app) == null));
        Thread.sleep(300);
        until(() -> true);
        assertEquals(1, backend.account("ana").purchases.size());
        assertEquals(30, backend.account("ana").purchases.get(0).getAsJsonObject().get("credits").getAsInt());
        // and one left unsent goes once the device is back online
        PurchaseLog.savePurchaseLog(app, new PurchaseLog(10, 0.5f, null));
        // A plain connectivity broadcast after start sends the newly saved log, which brings the
        // backend to two purchases.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(until(() -> backend.account("ana").purchases.size() == 2));

        GaldanoApiClient client = GaldanoApiClient.getInstance();
        Calls calls = new Calls();
        client.getGaldanoBundles(calls);
        GaldanoBundle bundle = ((List<GaldanoBundle>) calls.nth(0)).get(0);
        assertEquals("gems_small", bundle.getProductId());

        // A balance of 40 minus the bundle's price leaves 10, so the price is 30. The second
        // purchase fails because 10 is less than 30.
        client.purchaseItemUsingGaldanoBalance(bundle, calls);
        assertEquals("ok", calls.nth(1));
        assertEquals(10, backend.account("ana").balance);
        client.purchaseItemUsingGaldanoBalance(bundle, calls);
        assertEquals("error: Not enough balance for Handful of gems", calls.nth(2));

        // Billing calls need the bound service, so the test waits for the connection first.
        until(() -> IabManager.getInstance().mService != null);
        // The installed store owns nothing and has no checkout screen, so a buy answers with code
        // 1, which is reported as cancelled.
        client.purchaseItemUsingGoogleIab(host, bundle, calls);
        assertEquals("error: The purchase was cancelled.", calls.nth(3));
        // The result for request code 1001 is handled by the client. Here the signature does not
        // verify, so the purchase is refused even though the result is OK.
        client.onActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems_small\"}").putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
        assertEquals("error: The purchase could not be verified.", calls.nth(4));
        // A cancelled result with no data is reported as cancelled.
        client.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("error: The purchase was cancelled.", calls.nth(5));
    }
}
