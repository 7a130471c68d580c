/*
 * Reply type for signing in; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class SignInResponse extends BaseResponse {
}
