/*
 * Reply type for the bundles on sale; it adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class GaldanoBundlesResponse extends BaseResponse {
}
