package com.galdano.sdk.models;

import java.util.ArrayList;

/** One page of a user's public friends list as handed to the host; -1 where there is no page. */
public class GaldanoFriendsList extends BaseModel {
    private int friendsNumber;
    private int previous = -1;
    private int next = -1;
    private ArrayList<GaldanoUser> friends;

    public int getFriendsNumber() {
        return friendsNumber;
    }

    public int getPrevious() {
        return previous;
    }

    public int getNext() {
        return next;
    }

    public ArrayList<GaldanoUser> getFriends() {
        return friends;
    }
}
