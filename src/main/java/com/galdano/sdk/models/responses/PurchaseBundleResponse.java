/*
 * Reply type for buying a bundle; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class PurchaseBundleResponse extends BaseResponse {
}
