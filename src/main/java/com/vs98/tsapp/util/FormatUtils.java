package com.vs98.tsapp.util;

public class FormatUtils {

    /**
     * True when the password is weak: shorter than 6 characters, or not a mix of letters and
     * digits.
     */
    public static boolean isValidPassword(String password) {
        return password.length() < 6 || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*");
    }
}
