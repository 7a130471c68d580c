/*
 * Callback delivering a GaldanoFriendsList on success, or an error message on failure.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.models.GaldanoFriendsList;

public interface FriendsListListener {
    void onSuccess(GaldanoFriendsList friendsList);

    void onError(String message);
}
