/*
 * Reply type for Xplayers to invite; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class XplayersToInviteResponse extends BaseResponse {
}
