package com.dalnorix.kork.utils;

import java.util.regex.Pattern;

/**
 * Checks of what a user types as phone number and password.
 */
public class Identity {
    /**
     * An 11-digit mobile number starting with 1.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * 6 to 16 letters or digits.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    private Identity() {
    }

    public static boolean checkMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean checkPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
