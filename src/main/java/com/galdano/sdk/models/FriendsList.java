package com.galdano.sdk.models;

/** A page of friends as the SDK's own screens show them. */
public class FriendsList extends FriendsPage<UserPrivate> {
}
