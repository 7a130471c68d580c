/*
 * Callback delivering a GaldanoUser on success, or an error message on failure.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.models.GaldanoUser;

public interface GaldanoUserListener {
    void onSuccess(GaldanoUser user);

    void onError(String message);
}
