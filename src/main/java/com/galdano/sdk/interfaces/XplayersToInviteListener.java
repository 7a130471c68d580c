/*
 * Callback delivering an ArrayList of XplayerToInvite entries, or an error message on failure.
 */
package com.galdano.sdk.interfaces;

import java.util.ArrayList;

import com.galdano.sdk.models.XplayerToInvite;

public interface XplayersToInviteListener {
    void onSuccess(ArrayList<XplayerToInvite> xplayers);

    void onError(String message);
}
