/*
 * Reply type for the user's own profile; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class UserOwnProfileResponse extends BaseResponse {
}
