package com.galdano.sdk.models;

/** A signed-in user's session: the token that goes with signed-in calls, until it expires. */
public class Session extends BaseModel {
    private String token;
    private long expiration;
    private UserPrivate user;

    public String getToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty() && expiration > System.currentTimeMillis();
    }

    public UserPrivate getUser() {
        return user;
    }

    public void setUser(UserPrivate user) {
        this.user = user;
    }

    /** The view of the user handed to the host's listeners. */
    public GaldanoUser getPublicUser() {
        return user == null ? null : new GaldanoUser(user);
    }
}
