/*
 * Callback reporting that an invite call succeeded, or failed with a message.
 */
package com.galdano.sdk.interfaces;

public interface InviteXplayerListener {
    void onSuccess();

    void onError(String message);
}
