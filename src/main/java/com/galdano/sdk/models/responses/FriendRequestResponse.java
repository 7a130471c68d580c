/*
 * Reply type for sending a friend request; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class FriendRequestResponse extends BaseResponse {
}
