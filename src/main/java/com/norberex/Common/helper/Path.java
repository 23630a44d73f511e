/*
 * Joins two path fragments with exactly one forward slash between them, treating null or
 * whitespace-only fragments as absent.
 */
package com.norberex.Common.helper;

public class Path {

    public static String combine(String path1, String path2) {

        String path = "";

        if( StringHelper.isNullOrWhitespace( path1) && false==StringHelper.isNullOrWhitespace(path2)){
            path = path2;
        }else if( StringHelper.isNullOrWhitespace( path1) == false  && StringHelper.isNullOrWhitespace(path2)) {
            path = path1;
        }else if( StringHelper.isNullOrWhitespace( path1)  && StringHelper.isNullOrWhitespace(path2)) {
            path = "";
        }else {

            // Reached only when both are non-blank: backslashes become slashes, so a\b/ and /c
            // give a/b/c; a lone non-blank argument is returned unchanged, backslashes included.
            path1 = path1.replace("\\", "/");
            path2 = path2.replace("\\", "/");

            while (path1.endsWith("/")) {
                path1 = path1.substring(0, path1.length() - 1);
            }

            while (path2.startsWith("/")) {
                path2 = path2.substring(1);
            }

            path = path1 + "/" + path2;
        }

        return path;
    }
}
