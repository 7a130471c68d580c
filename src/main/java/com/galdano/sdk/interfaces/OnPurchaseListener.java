/*
 * Purchase result callback, answered with onSuccess or onError with a message.
 */
package com.galdano.sdk.interfaces;

public interface OnPurchaseListener {
    void onSuccess();

    void onError(String message);
}
