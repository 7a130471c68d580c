/*
 * Reply type for password recovery; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class RecoverPasswordResponse extends BaseResponse {
}
