/*
 * Robolectric tests for the in-app billing helper. Each test binds a helper through setUp and
 * drives it through setup, buying and consuming. The callbacks write the latest IabResult and
 * Purchase into shared one-slot arrays, and the tests assert on those. The scenarios are: a bind
 * that cannot happen, a bind with no store behind it, a store whose answers carry response codes,
 * and the activity results that come back from a started checkout screen.
 */
package com.cymevel.elitehero01.util;

import static com.cymevel.elitehero01.UnityRun.installStore;
import static com.cymevel.elitehero01.UnityRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One-slot arrays let the lambdas store what they hear. Each callback overwrites the slot, so
     * an assertion only ever sees the most recent result.
     */
    private final IabResult[] last = new IabResult[1];
    private final Purchase[] bought = new Purchase[1];

    /**
     * Construction and startSetup alone do not guarantee that the setup callback has run. The
     * settle call comes before returning so that last[0] is expected to hold the setup result by
     * the time the caller reads it.
     */
    private IabHelper setUp(String key) throws Exception {
        IabHelper helper = new IabHelper(app, key);
        helper.startSetup(result -> last[0] = result);
        settle(50);
        return helper;
    }

    private void buy(IabHelper helper, String sku) {
        // Request code 10001 is the code the activity-result tests pass back to
        // handleActivityResult. Any other code is expected to be ignored.
        helper.launchPurchaseFlow(Robolectric.buildActivity(Activity.class).get(), sku, 10001, (result, purchase) -> {
            last[0] = result;
            bought[0] = purchase;
        }, "");
    }

    @Test
    public void setupFailsWithoutABillingService() throws Exception {
        // Making the billing bind action unbindable means setup cannot reach a service at all, so
        // it reports billing as unavailable instead of hanging.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        setUp("key");
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, last[0].getResponse());
    }

    @Test
    public void bindWithNoStoreMeansUnavailableAndBuyingFailsSoftly() throws Exception {
        IabHelper helper = setUp("key");
        // Without an installed store the bind still yields 3. Buying afterwards reports the same 3
        // through the purchase callback instead of throwing.
        assertEquals(3, last[0].getResponse());
        buy(helper, "gold");
        assertEquals(3, last[0].getResponse());
    }

    @Test
    public void storeResponseCodesReachTheResult() throws Exception {
        // With "gold" already owned in the installed store, the test expects the buy to come back
        // with 7 and the consume with 8, each as a failure result.
        installStore().own("gold");
        IabHelper helper = setUp("key");
        assertTrue(last[0].isSuccess());
        buy(helper, "gold");
        assertEquals(7, last[0].getResponse());
        assertTrue(last[0].isFailure());
        helper.consumeAsync(new Purchase("{\"productId\":\"gold\",\"purchaseToken\":\"t\"}"), (purchase, result) -> last[0] = result);
        // The consume result is read only after settle(200) has run, which gives the asynchronous
        // consume time to call back.
        settle(200);
        assertEquals(8, last[0].getResponse());
    }

    @Test
    public void purchaseScreenResultsAsBuyItemStartsTheFlow() throws Exception {
        // The store answers the buy request with a checkout PendingIntent. The flow therefore
        // waits for an activity result instead of calling back at once, which is why last[0] stays
        // null after buy.
        installStore().openCheckout(PendingIntent.getActivity(app, 0, new Intent("com.android.vending.billing.PURCHASE"), 0));
        IabHelper helper = setUp("YOUR_BASE64_ENCODED_PUBLIC_KEY");
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gold\",\"purchaseToken\":\"t\"}");
        // Each row gives the activity result code, the data intent and the expected response. A
        // cancel gives user-canceled. OK with RESPONSE_CODE 6 passes 6 through. OK with no data is
        // a bad response. A purchase whose signature does not check out against the key fails
        // verification.
        Object[][] results = {{Activity.RESULT_CANCELED, null, IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED},
                {Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6), 6},
                {Activity.RESULT_OK, null, IabHelper.IABHELPER_BAD_RESPONSE},
                {Activity.RESULT_OK, paid, IabHelper.IABHELPER_VERIFICATION_FAILED}};
        for (Object[] result : results) {
            // Clearing the slot first stops a result left over from the previous row from
            // satisfying this row's assertions.
            last[0] = null;
            buy(helper, "gold");
            assertNull(last[0]);
            // a result for another request code is not the helper's
            assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, paid));
            assertTrue(helper.handleActivityResult(10001, (Integer) result[0], (Intent) result[1]));
            assertEquals(result[2], last[0].getResponse());
            assertNull(bought[0]);
            // Once a result has ended the flow, a second result for the same code is refused. Each
            // buy therefore consumes exactly one result, and bought stays null because no row
            // succeeds.
            assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, paid));
        }
    }
}
