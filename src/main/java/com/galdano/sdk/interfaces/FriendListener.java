/*
 * Callback reporting that a friend call succeeded, or failed with a message.
 */
package com.galdano.sdk.interfaces;

public interface FriendListener {
    void onSuccess();

    void onError(String message);
}
