package com.galdano.sdk.models;

/** The public view of a user that the SDK hands to the host game. */
public class GaldanoUser extends BaseModel {
    private String nickname;
    private String avatar;
    private long balance;

    public GaldanoUser(UserPrivate user) {
        nickname = user.getNickname();
        avatar = user.getAvatar();
        balance = user.getBalance();
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getBalance() {
        return balance;
    }
}
