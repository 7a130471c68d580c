/*
 * Callback reporting that sending a message succeeded, or failed with a message.
 */
package com.galdano.sdk.interfaces;

public interface SendMessageListener {
    void onSuccess();

    void onError(String message);
}
