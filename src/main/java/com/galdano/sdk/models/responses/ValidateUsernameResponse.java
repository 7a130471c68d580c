/*
 * Reply type for validating a username; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class ValidateUsernameResponse extends BaseResponse {
}
