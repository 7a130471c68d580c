/*
 * Reply type for signing up; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class SignUpResponse extends BaseResponse {
}
