/*
 * Reply type for another user's profile; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class UserProfileResponse extends BaseResponse {
}
