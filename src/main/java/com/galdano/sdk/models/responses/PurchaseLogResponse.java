/*
 * Reply type for a purchase log; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class PurchaseLogResponse extends BaseResponse {
}
