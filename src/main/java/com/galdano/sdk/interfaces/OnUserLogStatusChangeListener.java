/*
 * Callback for sign-in, which receives the GaldanoUser, and for sign-out.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.models.GaldanoUser;

public interface OnUserLogStatusChangeListener {
    void loggedIn(GaldanoUser user);

    void loggedOut();
}
