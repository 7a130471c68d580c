/*
 * Reply type for a user search; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class SearchUserResponse extends BaseResponse {
}
