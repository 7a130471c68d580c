package com.cymevel.elitehero01.util;

import static com.cymevel.elitehero01.UnityRun.installStore;
import static com.cymevel.elitehero01.UnityRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.galdano.sdk.iab.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final IabResult[] last = new IabResult[1];
    private final Purchase[] bought = new Purchase[1];

    private IabHelper setUp(String key) throws Exception {
        IabHelper helper = new IabHelper(app, key);
        helper.startSetup(result -> last[0] = result);
        settle(50);
        return helper;
    }

    private void buy(IabHelper helper, String sku) {
        helper.launchPurchaseFlow(Robolectric.buildActivity(Activity.class).get(), sku, 7, (result, purchase) -> {
            last[0] = result;
            bought[0] = purchase;
        }, "");
    }

    @Test
    public void setupFailsWithoutABillingService() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        setUp("key");
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, last[0].getResponse());
    }

    @Test
    public void bindWithNoStoreMeansUnavailableAndBuyingFailsSoftly() throws Exception {
        IabHelper helper = setUp("key");
        assertEquals(3, last[0].getResponse());
        buy(helper, "gold");
        assertEquals(3, last[0].getResponse());
    }

    @Test
    public void storeResponseCodesReachTheResult() throws Exception {
        installStore().own("gold");
        IabHelper helper = setUp("key");
        assertTrue(last[0].isSuccess());
        buy(helper, "gold");
        assertEquals(7, last[0].getResponse());
        assertTrue(last[0].isFailure());
        helper.consumeAsync(new Purchase("{\"productId\":\"gold\",\"purchaseToken\":\"t\"}"), (purchase, result) -> last[0] = result);
        settle(200);
        assertEquals(8, last[0].getResponse());
    }

    @Test
    public void purchaseResultIsCheckedAgainstTheKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"gold\",\"developerPayload\":\"p\",\"purchaseToken\":\"t\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        assertTrue(Security.verifyPurchase(key, data, signature));
        assertFalse(Security.verifyPurchase(key, data.replace("gold", "gems"), signature));
        assertFalse(Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", data, signature));

        IabHelper helper = setUp(key);
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
        // nothing started a purchase flow: another code's result is not the helper's
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, result));
        setField(helper, "mPurchaseListener", (IabHelper.OnIabPurchaseFinishedListener) (r, p) -> {
            last[0] = r;
            bought[0] = p;
        });
        setField(helper, "mRequestCode", 7);
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, result));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, result));
        assertTrue(last[0].isSuccess());
        assertEquals("gold", bought[0].getSku());
        assertEquals("p", bought[0].getDeveloperPayload());
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
