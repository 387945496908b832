package com.selnevik.utils;

/**
 * Tags under which screens are put in the back stack.
 */
public class FragmentTags {
    public static final String AW1S_WIFI_SECURITY = "aw1s_wifi_security";
}
