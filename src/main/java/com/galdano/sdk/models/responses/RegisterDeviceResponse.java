/*
 * Reply type for registering the device; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class RegisterDeviceResponse extends BaseResponse {
}
