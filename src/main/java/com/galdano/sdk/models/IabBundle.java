/*
 * Purchase data parsed by Gson from the JSON that Google Play returns, matched to fields by name.
 */
package com.galdano.sdk.models;

import com.google.gson.Gson;

/** The purchase data Google Play returns for a bought bundle. */
public class IabBundle extends BaseModel {
    /**
     * A single Gson instance, public and static, shared by any caller.
     */
    public static final Gson gson = new Gson();

    private String orderId;
    private String productId;
    private String purchaseToken;
    private String developerPayload;

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
