/*
 * Reply type for pending credits; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class PendingCreditsResponse extends BaseResponse {
}
