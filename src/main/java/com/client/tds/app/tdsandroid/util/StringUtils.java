/*
 * Compares two strings for equality, treating two nulls as equal.
 */
package com.client.tds.app.tdsandroid.util;

public class StringUtils {
    public static boolean equalsNullSafe(String str, String str1) {
        return (str != null && str.equals(str1)) || (str == null && str1 == null);
    }
}
