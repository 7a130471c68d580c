/*
 * Reply type for confirming a friend request; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class ConfirmFriendRequestResponse extends BaseResponse {
}
