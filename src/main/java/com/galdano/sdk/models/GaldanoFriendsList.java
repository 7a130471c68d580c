package com.galdano.sdk.models;

/** A page of a user's public friends list as handed to the host. */
public class GaldanoFriendsList extends FriendsPage<GaldanoUser> {
}
