/*
 * Reply type for validating an email; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class ValidateEmailResponse extends BaseResponse {
}
