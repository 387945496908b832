package com.selnevik.utils;

import android.text.TextUtils;

/**
 * Which system the phone runs, from the properties each one sets. Callers compare the result with
 * == against the same literals, so only these constants are ever returned.
 */
public class OSUtils {
    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_OTHER = "sys_other";

    public static String getSystem() {
        if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) {
            return SYS_MIUI;
        }
        if (!TextUtils.isEmpty(getProp("ro.build.version.emui"))) {
            return SYS_EMUI;
        }
        return SYS_OTHER;
    }

    // android.os.SystemProperties is hidden from apps, so it is reached by reflection.
    private static String getProp(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
