// Stand-in for the Play Store's billing service (billing not rebuilt): it answers unpaid. Billing is
// supported, nothing is owned, a buy answers "user cancelled" (1), a consume "not owned" (8). Only a test's
// own call to own(sku) marks an item owned: then a buy answers "item already owned" (7), the item is listed
// among the purchases, unsigned, and consuming its token (0) makes it no longer owned. Only a test's own call
// to openCheckout(screen) makes a buy answer with that purchase screen, whose result the test then gives.
// A run installs it as the device's store (examples/UnityRun).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class UnpaidStore extends IInAppBillingService.Stub {
    private final Set<String> owned = new LinkedHashSet<String>();
    private PendingIntent checkout;

    public void own(String sku) {
        owned.add(sku);
    }

    public void openCheckout(PendingIntent screen) {
        checkout = screen;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = response(owned.contains(sku) ? 7 : checkout != null ? 0 : 1);
        bundle.putParcelable("BUY_INTENT", checkout);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        for (String sku : owned) {
            skus.add(sku);
            data.add("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"developerPayload\":\"\"}");
            signatures.add("");
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchaseToken.startsWith("token-") && owned.remove(purchaseToken.substring(6)) ? 0 : 8;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
