/*
 * Callback delivering a FriendsList on success, or an error message on failure.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.models.FriendsList;

public interface FriendsListPrivateListener {
    void onSuccess(FriendsList friendsList);

    void onError(String message);
}
