package com.galdano.sdk.models;

import java.util.ArrayList;
import java.util.List;

/** The side menu's unread counts: the newest game's id, the friend requests (LinX) and per item. */
public class MenuNotifications extends BaseModel {
    private int gameId;
    private int linx;
    private ArrayList<MenuItemNotification> menuItemNotifications = new ArrayList<MenuItemNotification>();

    public int getGameId() {
        return gameId;
    }

    public int getLinx() {
        return linx;
    }

    public ArrayList<MenuItemNotification> getMenuItemNotifications() {
        return menuItemNotifications;
    }

    public static MenuItemNotification findItemById(List<MenuItemNotification> items, int id) {
        for (MenuItemNotification item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }
}
