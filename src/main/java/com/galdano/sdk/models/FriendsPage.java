package com.galdano.sdk.models;

import java.util.ArrayList;

/** One page of a friends list; previous and next are page numbers, -1 where there is none. */
public class FriendsPage<T> extends BaseModel {
    private int friendsNumber;
    private int previous = -1;
    private int next = -1;
    private ArrayList<T> friends;

    public int getFriendsNumber() {
        return friendsNumber;
    }

    public int getPrevious() {
        return previous;
    }

    public int getNext() {
        return next;
    }

    public ArrayList<T> getFriends() {
        return friends;
    }
}
