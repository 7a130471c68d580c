/*
 * Reply type for sending a message; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class SendMessageResponse extends BaseResponse {
}
