/*
 * Reply type for one game's detail; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class GameDetailResponse extends BaseResponse {
}
