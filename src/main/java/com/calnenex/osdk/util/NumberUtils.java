package com.calnenex.osdk.util;

public final class NumberUtils {

    /**
     * The number in the text, or 0 when there is none.
     */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
