package com.calnenex.osdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in milliseconds (as text) to yyyyMMddHHmmss, usable as a file name.
 */
public final class DateFormatter {

    public static String format(String millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(Long.parseLong(millis)));
    }
}
