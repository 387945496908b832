/*
 * Stores login details, device identifiers, per-device settings and UI flags in a private
 * SharedPreferences file named by PREFS_FILE, and free-form history records in a second file named
 * by HISTORY. Each public accessor either uses a fixed key constant or builds a key by
 * concatenating an account, device id or stored gid with a suffix constant, then delegates to a
 * private static typed getValue/setValue overload. Every write commits synchronously and turns a
 * failed commit into a NullPointerException. Several keys are read from other stored values (the
 * AW1 and IP116 device-time and AW1 ringtone keys use the saved gid), so those gids must be saved
 * before the dependent values. The premium and feedback strings live only in fields of the
 * instance and are never persisted.
 */
package com.base.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Cache {
    /**
     * Preferences file for every key except history records, which go to the file named by
     * HISTORY.
     */
    private static final String PREFS_FILE = "CACHE";

    private static final String SAVED_USERNAME = "SAVED_USER";
    private static final String SAVED_PASSWORD = "SAVED_PASS";
    /**
     * Used as a prefix joined with the current username, so each username gets its own nickname
     * entry.
     */
    private static final String DEVICE_NAME = "DEVICE_NAME";
    private static final String EXIT = "EXIT";
    private static final String LOG_LEVEL = "LOG_LEVEL";
    private static final String REMEMBER_PASSWORD = "REMEMBER_PASS";
    private static final String SIGN_UP = "SIGN_UP";
    /**
     * Prefix joined with an account name to give each account its own notification flag.
     */
    private static final String NOTIFVEn = "NOTIFVEn";
    /**
     * Suffix placed after a device id. setDeviceTime and setAW1DeviceTime share it, so
     * getDeviceTime(getAW1Gid()) reads the same string the AW1 setter wrote.
     */
    private static final String SETTING_DEVICETIME = "SETTING_DEVICETIME";
    private static final String SETTING_TIMEZONE = "SETTING_TIMEZONE";
    /**
     * Separate suffix for IP116 times, so an IP116 time is not visible through getDeviceTime with
     * the same id.
     */
    private static final String SETTING_IP116DEVICETIME = "SETTING_IP116DEVICETIME";
    private static final String SAVED_ACCOUNTIMAGEURI = "SAVED_ACCOUNTIMAGEURI";
    private static final String IS_HEAD_SERVICE = "IS_HEAD_SERVICE";
    private static final String SAVED_GCM = "SAVE_GCM";
    private static final String SAVE_ARM = "SAVE_ARM";
    private static final String IS_READ = "IS_READ";
    private static final String SAVED_AMUAC = "SAVED_AMUAC";
    private static final String SAVED_AMPSBIP = "SAVED_AMPSBIP";
    private static final String SAVED_AMTOKEN = "SAVED_AMTOKEN";
    private static final String SAVED_REACHNEWIP = "SAVED_REACHNEWIP";
    private static final String SAVED_APPMODE = "SAVED_APPMODE";
    private static final String SAVED_GID = "SAVED_GID";
    private static final String SAVED_IP116_GID = "SAVED_IP116_GID";
    private static final String SAVED_WDB80_GID = "SAVED_WDB80_GID";
    private static final String SAVED_DB20_GID = "SAVED_DB20_GID";
    private static final String ALARM_PT180 = "ALARM_PT180";
    private static final String MOTION_GUIDE = "MOTION_GUIDE";
    /**
     * Suffix after a device id. All ringtone accessors build the same key shape, so they read and
     * write the same entries for a given id.
     */
    private static final String ALARMSOUND = "ALARMSOUND";
    /**
     * Every read and write fetches the preferences through this context; nothing is cached in the
     * instance.
     */
    private final Context mContext;
    private static final String SAVED_TOUCH = "SAVED_TOUCH";
    private static final String PT_180_LIVE_STATUS = "PT180_LIVE_STATUS";
    private static final String HISTORY = "history";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String SELNEVIK_DEVICELIST = "SELNEVIK_DEVICE_LIST";
    private static final String SHARE_USERLIST = "SHARE_USERLIST";

    /**
     * Persisted keys for the basic prices, whereas the premium prices below are held only in
     * memory.
     */
    private static final String BasicMonth = "BasicMonth";
    private static final String BasicAnnually = "BasicAnnually";
    /**
     * In-memory values: they start as null and are not shared between Cache instances or kept
     * across restarts.
     */
    private String perMonth;
    private String perAnnually;
    private String titleFeedback;
    private String contentFeedback;
    private String aboutFeedback;

    public Cache(Context context) {
        mContext = context;
    }

    /**
     * Same key as getDB20DeviceId, so the DB20 gid and DB20 device id are one stored value.
     */
    public final String getDB20Gid() {
        return getValue(mContext, SAVED_DB20_GID, null);
    }

    public void setDB20Gid(String Gid) {
        setValue(mContext, SAVED_DB20_GID, Gid);
    }

    /**
     * Same key as getGid, so the AW1 gid and the general gid are one stored value.
     */
    public final String getAW1Gid() {
        return getValue(mContext, SAVED_GID, null);
    }

    public void setAW1Gid(String Gid) {
        setValue(mContext, SAVED_GID, Gid);
    }

    public final String getIP116DeviceId() {
        return getValue(mContext, SAVED_IP116_GID, null);
    }

    public void setIP116DeviceId(String deviceID) {
        setValue(mContext, SAVED_IP116_GID, deviceID);
    }

    public final String getDB20DeviceId() {
        return getValue(mContext, SAVED_DB20_GID, null);
    }

    public void setDB20DeviceId(String deviceID) {
        setValue(mContext, SAVED_DB20_GID, deviceID);
    }

    public final String getGid() {
        return getValue(mContext, SAVED_GID, null);
    }

    public final void setGid(String mGid) {
        setValue(mContext, SAVED_GID, mGid);
    }

    public final String getWdb80Gid() {
        return getValue(mContext, SAVED_WDB80_GID, null);
    }

    public final void setWdb80Gid(String wdb80Gid) {
        setValue(mContext, SAVED_WDB80_GID, wdb80Gid);
    }

    /**
     * Key is id plus suffix, for example "A1" gives "A1SETTING_DEVICETIME". A null id concatenates
     * as "null", giving a single shared key.
     */
    public final void setDeviceTime(String deviceId, String time) {
        setValue(mContext, deviceId + SETTING_DEVICETIME, time);
    }

    public final String getDeviceTime(String deviceId) {
        return getValue(mContext, deviceId + SETTING_DEVICETIME, null);
    }

    public final String getUsername() {
        return getValue(mContext, SAVED_USERNAME, null);
    }

    public final void setUsername(String newUsername) {
        setValue(mContext, SAVED_USERNAME, newUsername);
    }

    /**
     * Key depends on the username saved at call time; changing the username switches to a
     * different nickname entry, and with no username saved the key ends in "null".
     */
    public final String getUserNickname() {
        String nickname = getValue(mContext, DEVICE_NAME + getUsername(),
                null);
        // Maps a missing nickname to an empty string, so callers never get null.
        nickname = nickname == null ? "" : nickname;
        return nickname;
    }

    public final void setUserNickname(String nickname) {
        setValue(mContext, DEVICE_NAME + getUsername(), nickname);
    }

    /**
     * Reads the saved AW1 gid to build the key, so the gid must be stored first or the time lands
     * under the "null" prefix.
     */
    public final void setAW1DeviceTime(String time) {
        setValue(mContext, getAW1Gid() + SETTING_DEVICETIME, time);
    }

    /**
     * Returns the stored string as an int: "30" gives 30, a missing or empty value gives -1 and a
     * stored "-1" also gives -1. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public final int getAW1DeviceTime() {
        String deviceTime = getValue(mContext, getAW1Gid() + SETTING_DEVICETIME, null);
        if (deviceTime != null && deviceTime.length() != 0) {
            if (Integer.parseInt(deviceTime) == -1) {
                return -1;
            } else {
                return Integer.parseInt(deviceTime);
            }
        } else {
            return -1;
        }
    }

    /**
     * Same parsing as getAW1DeviceTime, but keyed by the saved IP116 id and the IP116 suffix; for
     * example a missing entry yields -1.
     */
    public final int getIP116DeviceTime() {
        String deviceTime = getValue(mContext, getIP116DeviceId() + SETTING_IP116DEVICETIME, null);
        if (deviceTime != null && deviceTime.length() != 0) {
            if (Integer.parseInt(deviceTime) == -1) {
                return -1;
            } else {
                return Integer.parseInt(deviceTime);
            }
        } else {
            return -1;
        }
    }

    public final void setIP116DeviceTime(String time) {
        setValue(mContext, getIP116DeviceId() + SETTING_IP116DEVICETIME, time);
    }

    public final String getPassword() {
        return getValue(mContext, SAVED_PASSWORD, null);
    }

    public final void setPassword(String newPassword) {
        setValue(mContext, SAVED_PASSWORD, newPassword);
    }

    /**
     * The flag is a string, and getExit reports "0" until something is written.
     */
    public final void setExit(String bool) {
        setValue(mContext, EXIT, bool);
    }

    public final String getExit() {
        return getValue(mContext, EXIT, "0");
    }

    /**
     * Defaults to "2" when no level has been saved.
     */
    public final String getLogLevel() {
        return getValue(mContext, LOG_LEVEL, "2");
    }

    public final void setLogLevel(String logLvale) {
        setValue(mContext, LOG_LEVEL, logLvale);
    }

    /**
     * Deletes the key and commits synchronously; newValue appears only in the failure message.
     */
    private static void removeValue(Context context, String key, String newValue) {
        SharedPreferences preference = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preference.edit();
        editor.remove(key);
        if (!editor.commit()) {
            throw new NullPointerException("MainApplication.setValue() Failed"
                    + " to set key[" + key + "] with value[" + newValue + "]");
        }
    }

    /**
     * Defaults to true when the flag has never been written.
     */
    public final boolean isRemember() {
        return getValue(mContext, REMEMBER_PASSWORD, true);
    }

    /**
     * Same result as isRemember.
     */
    public final boolean getRemember() {
        return isRemember();
    }

    public final void setRemember(boolean remember) {
        setValue(mContext, REMEMBER_PASSWORD, remember);
    }

    public final boolean isSignUpEnabled() {
        return getValue(mContext, SIGN_UP, true);
    }

    public final void setSignUpEnabled(boolean newSignUpEnabled) {
        setValue(mContext, SIGN_UP, newSignUpEnabled);
    }

    /**
     * Defaults to "0" for any account with no saved flag.
     */
    public final String getDeviceNotifyEn(String account) {
        return getValue(mContext, NOTIFVEn + account, "0");
    }

    public final void setDeviceNotifyEn(String account, String NotifVEn) {
        setValue(mContext, NOTIFVEn + account, NotifVEn);
    }

    /**
     * commit() blocks until the write reaches disk and returns false on failure, which is rethrown
     * as NullPointerException carrying the key and value. Per the Editor contract, a null value
     * removes the key, so later reads return the caller's default.
     */
    private static void setValue(Context context, String key, String newValue) {
        SharedPreferences preference = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, newValue);
        if (!editor.commit()) {
            throw new NullPointerException("MainApplication.setValue() Failed"
                    + " to set key[" + key + "] with value[" + newValue + "]");
        }
    }

    /**
     * Returns defaultValue when the key is absent; getString throws ClassCastException if the key
     * holds a non-string value.
     */
    private static String getValue(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    /**
     * Integer counterpart of the string writer, with the same synchronous commit and failure
     * exception.
     */
    private static void setValue(Context context, String key, int value) {
        SharedPreferences preference = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        if (!editor.commit()) {
            throw new NullPointerException("MainApplication.setValue() Failed"
                    + " to set key[" + key + "] with value[" + value + "]");
        }
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    private static int getValue(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    /**
     * Boolean counterpart of the string writer, with the same synchronous commit and failure
     * exception.
     */
    private static void setValue(Context context, String key, boolean b) {
        SharedPreferences preference = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, b);
        if (!editor.commit()) {
            throw new NullPointerException("MainApplication.setValue() Failed"
                    + " to set key[" + key + "] with value[" + b + "]");
        }
    }

    /**
     * Returns defaultValue when the key is absent, which is how each boolean flag gets its
     * default.
     */
    private static boolean getValue(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * Account name comes before the suffix, giving one image entry per account.
     */
    public String getAccountImageURI(String account) {
        return getValue(mContext, account + SAVED_ACCOUNTIMAGEURI,
                null);
    }

    public void setAccountImageURI(String account, String imageURI) {
        setValue(mContext, account + SAVED_ACCOUNTIMAGEURI,
                imageURI);
    }

    public void setGCMToken(String GCMToken) {
        setValue(mContext, SAVED_GCM, GCMToken);
    }

    public final String getGCMToken() {
        return getValue(mContext, SAVED_GCM, null);
    }

    /**
     * Defaults to true until a value is written.
     */
    public final boolean isAlarmPT180() {
        return getValue(mContext, ALARM_PT180, true);
    }

    public final void setAlarmPT180(boolean newValue) {
        setValue(mContext, ALARM_PT180, newValue);
    }

    public void setAMuacIP(String ip) {
        setValue(mContext, SAVED_AMUAC, ip);
    }

    public final String getAMuacIP() {
        return getValue(mContext, SAVED_AMUAC, null);
    }

    public void setAMReachNewIP(String reachnewip) {
        setValue(mContext, SAVED_REACHNEWIP, reachnewip);
    }

    public final String getAMReachNewIP() {
        return getValue(mContext, SAVED_REACHNEWIP, null);
    }

    public void setAMpsbIP(String psbip) {
        setValue(mContext, SAVED_AMPSBIP, psbip);
    }

    public final String getAMpsbIP() {
        return getValue(mContext, SAVED_AMPSBIP, null);
    }

    public void setAMToken(String token) {
        setValue(mContext, SAVED_AMTOKEN, token);
    }

    public final String getAMToken() {
        return getValue(mContext, SAVED_AMTOKEN, null);
    }

    /**
     * Defaults to true until a value is written.
     */
    public final boolean isAppMode() {
        return getValue(mContext, SAVED_APPMODE, true);
    }

    public final void setAppMode(boolean AppMode) {
        setValue(mContext, SAVED_APPMODE, AppMode);
    }

    /**
     * Keyed by the saved AW1 gid rather than a parameter, so reading it back needs
     * getPusMsgAW1Ringtone(getAW1Gid()).
     */
    public final void setPusMsgAW1Ringtone(String pusmsgRingtone) {
        setValue(mContext, getAW1Gid() + ALARMSOUND, pusmsgRingtone);
    }

    public final void setPusMsgIp116Ringtone(String deviceId, String pusmsgRingtone) {
        setValue(mContext, deviceId + ALARMSOUND, pusmsgRingtone);
    }

    /**
     * Takes the id explicitly and shares its key shape with getPusMsgRingtone, so both return the
     * same entry for one id.
     */
    public final String getPusMsgAW1Ringtone(String deviceId) {
        return getValue(mContext, deviceId + ALARMSOUND, null);
    }

    public String getMotionGuide() {
        return getValue(mContext, MOTION_GUIDE, null);
    }

    public void setMotionGuide(String motionguide) {
        setValue(mContext, MOTION_GUIDE, motionguide);
    }

    /**
     * Writes to the HISTORY file, keeping history keys apart from the main preference keys; a
     * failed commit throws as in setValue.
     */
    private static void setHistoryValue(Context context, String key, String newValue) {
        SharedPreferences preference = context.getSharedPreferences(HISTORY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, newValue);
        if (!editor.commit()) {
            throw new NullPointerException("MainApplication.setValue() Failed"
                    + " to set key[" + key + "] with value[" + newValue + "]");
        }
    }

    public final String getTouch() {
        return getValue(mContext, SAVED_TOUCH, null);
    }

    public final void setTouch(String touch) {
        setValue(mContext, SAVED_TOUCH, touch);
    }

    public final void setPusMsgRingtone(String deviceId, String pusmsgRingtone) {
        setValue(mContext, deviceId + ALARMSOUND, pusmsgRingtone);
    }

    public final String getPusMsgRingtone(String deviceId) {
        return getValue(mContext, deviceId + ALARMSOUND, null);
    }

    public final String getHeadService() {
        return getValue(mContext, IS_HEAD_SERVICE, null);
    }

    public final void setHeadService(String isOpen) {
        setValue(mContext, IS_HEAD_SERVICE, isOpen);
    }

    /**
     * Reads from the HISTORY file only, so a main-file key with the same name is not seen here.
     */
    private static String getHistoryValue(Context context, String key, String defaultvalue) {
        SharedPreferences settings = context.getSharedPreferences(HISTORY,
                Context.MODE_PRIVATE);
        return settings.getString(key, defaultvalue);
    }

    public void setHistoryRecord(String key, String value) {
        setHistoryValue(mContext, key, value);

    }

    /**
     * Returns an empty string rather than null for an unknown key.
     */
    public String getHistoryRecord(String key) {
        return getHistoryValue(mContext, key, "");
    }

    /**
     * Not persisted; returns null until setPermiumMonth is called on this same instance.
     */
    public String getPermiumMonth() {
        return perMonth;
    }

    public void setPermiumMonth(String perMonth) {
        this.perMonth = perMonth;
    }

    public void setPermiumAnnually(String perAnnually) {
        this.perAnnually = perAnnually;
    }

    public String getPermiumAnnually() {
        return perAnnually;
    }

    /**
     * Feedback fields are in memory only, so the same Cache instance must be used to read them
     * back.
     */
    public void setTitleFeedback(String titleFeedback) {
        this.titleFeedback = titleFeedback;
    }

    public String getTitleFeedback() {
        return titleFeedback;
    }

    public void setContentFeedback(String contentFeedback) {
        this.contentFeedback = contentFeedback;
    }

    public String getContentFeedback() {
        return contentFeedback;
    }

    public void setAboutFeedback(String aboutFeedback) {
        this.aboutFeedback = aboutFeedback;
    }

    public String getAboutFeedback() {
        return aboutFeedback;
    }

    /**
     * Key is the three parts concatenated with the suffix, for example "T5", "D9" and 2 give
     * "T5D92IS_READ".
     */
    public void setIsRead(String pushmsgTime, String deviceId, int i, boolean isRead) {
        setValue(mContext, pushmsgTime + deviceId + i + IS_READ, isRead);
    }

    /**
     * Defaults to false, so a message is unread until setIsRead stores true.
     */
    public boolean getIsRead(String pushmsgTime, String deviceId, int i) {
        return getValue(mContext, pushmsgTime + deviceId + i + IS_READ, false);
    }

    /**
     * Defaults to an empty string, and since a stored null removes the key, the result is never
     * null.
     */
    public String getBasicMonth() {
        String settings = getValue(mContext, BasicMonth, "");
        return settings.toString();
    }

    public final void setBasicMonth(String basicMonth) {
        setValue(mContext, BasicMonth, basicMonth);
    }

    /**
     * Same behaviour as getBasicMonth: an empty string when nothing is stored.
     */
    public String getBasicAnnually() {
        String settings = getValue(mContext, BasicAnnually, "");
        return settings.toString();
    }

    public final void setBasicAnnually(String basicAnnually) {
        setValue(mContext, BasicAnnually, basicAnnually);
    }

    /**
     * Stored as a string under one global key, so each call replaces the previous timestamp.
     */
    public void setTimestamp(String timestamp) {
        setValue(mContext, TIMESTAMP, timestamp);
    }

    public final String getTimestamp() {
        return getValue(mContext, TIMESTAMP, null);
    }

}
