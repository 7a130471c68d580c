package com.galdano.sdk.helpers;

import android.util.Patterns;

/** The sign-up form's rules. */
public class DataHelper {

    /** 4 to 12 letters, digits or underscores. */
    public static boolean validateUsername(String username) {
        return username != null && username.matches("\\w{4,12}");
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 6 characters or more, and the same twice. */
    public static boolean validatePassword(String password, String repeatPassword) {
        return password != null && password.length() >= 6 && password.equals(repeatPassword);
    }
}
