/*
 * Static string utilities for blank checks, joining with a separator and membership tests, each
 * with an array and an ArrayList overload.
 */
package com.norberex.Common.helper;

import java.util.ArrayList;

public class StringHelper {

    public static boolean isNullOrWhitespace(String str) {
        return str == null || str.trim().equals("");
    }

    public static String join(String seperator, String[] list) {

        String result = "";
        // The separator goes only between items: join(",", {"a","b","c"}) gives "a,b,c", and an
        // empty list gives "".
        for (int i = 0; i < list.length; ++i) {
            result += list[i];
            if (i != list.length - 1)
                result += seperator;
        }
        return result;
    }

    public static String join(String seperator, ArrayList<String> list) {

        return join(seperator, list.toArray(new String[list.size()]));
    }

    public static boolean isInList(String searchTerm, String[] list) {

        for (String item : list) {
            // Calls each item's equals with searchTerm, so a null searchTerm never matches.
            if (item.equals(searchTerm)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInList(String searchTerm, ArrayList<String> list) {

        return isInList(searchTerm, list.toArray(new String[list.size()]));
    }

}
