/*
 * Null-safe string checks.
 */
package com.xy.lib.common;

public class StringUtils {

    public static boolean isBlank(String str) {
        // trim() strips leading and trailing spaces, so "  " is blank but not empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(String a, String b) {
        // Two nulls are equal; a null and any string are not.
        return a == null ? b == null : a.equals(b);
    }
}
