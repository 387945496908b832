package com.base.utils;

public class StringUtils {

    /**
     * Replaces every plain-text occurrence of target; a null source stays null.
     */
    public static String StringReplaceAll(String src, String target, String replacement) {
        if (src == null || target == null) {
            return src;
        }
        return src.replace(target, replacement == null ? "" : replacement);
    }
}
