/*
 * Parses a purchase's JSON once, at construction, into its sku, developer payload and token;
 * absent fields become empty strings, and only JSON that fails to parse throws.
 */
package com.cymevel.elitehero01.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase as the store reports it (its signed JSON data). */
public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // The token comes from purchaseToken, falling back to token, and then to an empty string
        // when neither is present.
        mToken = o.optString("purchaseToken", o.optString("token"));
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }
}
