/*
 * Holds one side-menu item's unread state, namely its id, last id and unread count, and all three
 * can be changed through setters.
 */
package com.galdano.sdk.models;

public class MenuItemNotification extends BaseModel {
    /**
     * MenuNotifications.findItemById matches on this value and returns the first item that carries
     * it.
     */
    private int id;
    private int lastId;
    private int notReadCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(int notReadCount) {
        this.notReadCount = notReadCount;
    }
}
