/*
 * Reply type for inviting an Xplayer; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class InviteXplayerResponse extends BaseResponse {
}
