/*
 * Reply type for the public friends list; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class FriendListPublicResponse extends BaseResponse {
}
