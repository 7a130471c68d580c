// Stand-in for the Facebook SDK's login (a sign-in service, not served): logging out logs one line under tag "Facebook".
package com.facebook.login;

import android.util.Log;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        Log.i("Facebook", "logged out");
    }
}
