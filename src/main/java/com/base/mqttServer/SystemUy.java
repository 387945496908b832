/*
 * Static helpers and shared flags for the MQTT push code: device-type checks that test fixed
 * prefixes or substrings of a device UID, a topic splitter, time-zone and language formatting, a
 * foreground-app check, and a group list held in a static field. Every field is static, so all
 * callers read and change the same values. The alarm parser uses the device checks to pick device
 * names, message wording and notification style.
 */
package com.base.mqttServer;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUy {

    public static String AM_AUTH_ADMIN = "admin";//管理员
    public static String AM_AUTH_ADVANCE = "advance";//高级用户
    public static String AM_AUTH_GENERAL = "general";//普通用户
    public static boolean isLogout = false;
    public static boolean isAppP2Pstop = false;

    public static boolean deleteSuccess = true;

    public static boolean is_from_Ap_set = false;

    public static String pushActivity;
    public static String GROUP_INDEX = "";

    /**
     * Passing false asks for the standard-time name, so the result ignores daylight saving even
     * while it is in effect.
     */
    public static String getCurrentTimeZone() {
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        return tz.getDisplayName(false, java.util.TimeZone.SHORT);
    }


    public static int getFixLenth;
    public static int getFixLenth2;
    public static int getFixLenth3;

    /**
     * Splits on "/" and returns the segment at topicID, so "a/b/c" with 1 gives "b". A leading
     * slash makes segment 0 empty, and an index past the last segment throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getTopicUID(String message, int topicID) {
        String mTopic = message;
        String[] mStr = mTopic.split("/");
        return mStr[topicID];
    }

    /**
     * Holds whatever list setGroupList last received, not a copy, so later changes made through
     * that reference show up in getGroupList.
     */
    private static List<String> mGroupIndex = new ArrayList<>();


    public static List<String> getGroupList() {
        return mGroupIndex;
    }

    public static void setGroupList(List<String> mList) {
        mGroupIndex = mList;
    }

    /**
     * The pattern allows zero digits, so an empty string counts as numeric.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * This check and the device checks below all require more than four characters, so a UID that
     * is exactly its four-character prefix is rejected. Null is rejected before any substring
     * call.
     */
    public static boolean isIP116Device(String uid) {
        if (uid != null && uid.length() > 4 && uid.substring(0, 4).equals("0001")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAW1Device(String uid) {
        if (uid != null && uid.length() > 4 && (uid.substring(0, 4).equals("0000") || uid.substring(0, 4).equals("000d"))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWDB80Device(String uid) {
        if (uid != null && uid.length() > 4 && uid.substring(0, 4).equals("000p")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the locale's language code unchanged except that "zh" becomes "cn"; an English
     * locale gives "en".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (TextUtils.equals("zh", language)) {
            language = "cn";
        }
        return language;
    }

    /**
     * Expects a sign and two hour digits before the colon. "+08:00" gives hour 8 and minutes "00",
     * so the result is "GMT+8"; "-05:30" keeps its minutes and gives "GMT-5:30". Any text without
     * "+" is treated as negative, input without a colon is simply prefixed with "GMT", and exactly
     * "GMT" keeps the initial concatenation.
     */
    public static String timeZoneStr(String timeZone) {
        String tzStr = "GMT" + timeZone;
        if (!timeZone.contentEquals("GMT")) {
            if (timeZone.contains(":")) {
                String mStrHour = timeZone.substring(timeZone.indexOf(":") - 2, timeZone.indexOf(":"));
                int m32Hour = Integer.parseInt(mStrHour);
                String mStrMin = timeZone.substring(timeZone.indexOf(":") + 1, timeZone.indexOf(":") + 3);
                int m32Min = Integer.parseInt(mStrMin);
                if (m32Min > 0) {
                    if (timeZone.contains("+")) {
                        tzStr = "GMT" + "+" + m32Hour + ":" + mStrMin;
                    } else {
                        tzStr = "GMT" + "-" + m32Hour + ":" + mStrMin;
                    }
                } else {
                    if (timeZone.contains("+")) {
                        tzStr = "GMT" + "+" + m32Hour;
                    } else {
                        tzStr = "GMT" + "-" + m32Hour;
                    }
                }
            } else {
                tzStr = "GMT" + timeZone;
            }
        }

        return tzStr;
    }

    public static boolean isK1Device(String uid) {
        // Unlike the prefix-only checks, "h128" and "K001" match anywhere in the UID.
        if (uid != null && uid.length() > 4 && (uid.contains("h128") || uid.substring(0, 4).equals("0100") || uid.contains("K001"))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isK2Device(String uid) {
        if (uid != null && uid.length() > 4 && uid.substring(0, 4).equals("0107")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPT180HDevice(String uid) {
        if (uid != null && uid.length() > 4 && (uid.contains("c135") || uid.substring(0, 4).equals("0102"))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDB30Device(String uid) {
        if (uid != null && uid.length() > 4 && uid.substring(0, 4).equals("010d")) {
            return true;
        }
        return false;
    }

    public static boolean isOV2Device(String uid) {
        if (uid != null && uid.length() > 4 && uid.substring(0, 4).equals("0008")) {
            return true;
        }
        return false;
    }

    public static boolean isPT180Device(String uid) {
        // Searching the first two characters for "gw" amounts to a prefix test.
        if (uid != null && uid.length() > 4 && uid.substring(0, 2).contains("gw")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only if a running process named after this app's package reports
     * IMPORTANCE_FOREGROUND. A null process list counts as background.
     */
    public static boolean isAppOnForeground(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mContext.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                return true;
            }
        }
        return false;
    }
}
