package com.galdano.sdk.models;

/** A friend who does not play this game yet. */
public class XplayerToInvite extends BaseModel {
    private String nickname;
    private String avatar;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
