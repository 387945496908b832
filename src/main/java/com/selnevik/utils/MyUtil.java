/*
 * Formats durations for display; hours don't wrap, so 90000 seconds gives "25:00:00".
 */
package com.selnevik.utils;

import java.util.Locale;

public class MyUtil {

    /**
     * Seconds as "HH:mm:ss", e.g. 65 gives "00:01:05".
     */
    public static String num2time(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
