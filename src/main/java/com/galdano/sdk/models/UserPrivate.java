/*
 * The signed-in user's full profile, including email, filled by Gson from the server's JSON.
 * GaldanoUser copies every field except email for the host.
 */
package com.galdano.sdk.models;

public class UserPrivate extends BaseModel {
    private String nickname;
    private String email;
    private String avatar;
    private long balance;

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getBalance() {
        return balance;
    }
}
