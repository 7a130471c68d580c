/*
 * Callback delivering a credits amount on success, or an error message on failure.
 */
package com.galdano.sdk.interfaces;

public interface TransferPendingCreditsListener {
    void onSuccess(long credits);

    void onError(String message);
}
