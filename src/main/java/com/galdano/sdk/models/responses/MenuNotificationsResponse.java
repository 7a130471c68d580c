/*
 * Reply type for the side menu's notifications; all state lives in BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class MenuNotificationsResponse extends BaseResponse {
}
