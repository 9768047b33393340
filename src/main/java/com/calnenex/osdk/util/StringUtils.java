package com.calnenex.osdk.util;

import java.util.regex.Pattern;

public final class StringUtils {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** Characters that no name, password or email may hold: white space, quotes and markup. */
    private static final Pattern INVALID = Pattern.compile("[\\s'\"<>\\\\;&]");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when the text holds a forbidden character; debug logs which text was refused.
     */
    public static boolean isInvalid(String s, boolean debug) {
        boolean invalid = s != null && INVALID.matcher(s).find();
        if (invalid && debug) {
            Logger.warn("StringUtils", "invalid text: " + s);
        }
        return invalid;
    }

    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
