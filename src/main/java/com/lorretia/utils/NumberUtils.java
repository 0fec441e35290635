/*
 * Parses a decimal int, returning 0, logging a warning and printing the stack trace when the text
 * is null or not a valid int.
 */
package com.lorretia.utils;

class NumberUtils {

    public static int parseNumber(String s) {
        int n = 0;
        try {
            n = Integer.parseInt(s);
        } catch (Exception e) {
            LogUtil.getInstance().logW("NumberUtils", e.getMessage());
            e.printStackTrace();
        }
        return n;
    }
}
