/*
 * Reply type for pending friend requests; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class PendingFriendRequestsResponse extends BaseResponse {
}
