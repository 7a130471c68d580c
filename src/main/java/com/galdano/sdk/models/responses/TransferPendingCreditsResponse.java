/*
 * Reply type for transferring pending credits; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class TransferPendingCreditsResponse extends BaseResponse {
}
