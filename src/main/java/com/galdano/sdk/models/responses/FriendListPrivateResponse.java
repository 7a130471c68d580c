/*
 * Reply type for the private friends list; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class FriendListPrivateResponse extends BaseResponse {
}
