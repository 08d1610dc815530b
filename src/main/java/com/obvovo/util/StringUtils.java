/*
 * Null-safe string helpers.
 */
package com.obvovo.util;

/**
 * string tools
 */
@SuppressWarnings("unused")
public class StringUtils {
    /**
     * null转换为空字符串
     *
     * @param str string
     * @return null -> ""
     */
    public static String nullToEmpty(final String str) {
        return (str == null) ? "" : str;
    }

    /**
     * Returns the input only if it is one or more ASCII letters or digits: "ab12" stays, while
     * "ab-12", "" and null all give "".
     */
    public static String filterAlphanumeric(String str) {
        if (str != null && str.matches("[a-zA-Z\\d]+")) {
            return str;
        }
        return "";
    }
}
