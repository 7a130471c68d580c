/*
 * Reply type for rejecting a friend request; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class RejectFriendRequestResponse extends BaseResponse {
}
