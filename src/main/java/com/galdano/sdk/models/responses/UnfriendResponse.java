/*
 * Reply type for unfriending a user; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class UnfriendResponse extends BaseResponse {
}
