package com.vs98.tsapp.util;

public class StringUtils {

    /** True when every string is non-null and not empty. */
    public static boolean areNotEmpty(String... values) {
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
