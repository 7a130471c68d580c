/*
 * Callback delivering the found UserPrivate, or an error message on failure.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.models.UserPrivate;

public interface SearchListener {
    void onSuccess(UserPrivate user);

    void onError(String message);
}
