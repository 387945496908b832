package com.base.database;

/**
 * One device shared with one user: the access given (auth), its daily window ("HHmm-HHmm"), its
 * week days (digits 1 to 7) and its date period ("yyyyMMdd-yyyyMMdd"); "_empty" means unset.
 */
public class AMShareDevice {
    private String mDeviceId;
    private String mUserEmail;
    private String mAuth;
    private String mTime;
    private String mDay;
    private String mPeriod;
    private String mShareAlias;
    private String mModeID;
    private String mTimeZone;
    private String mDeviceAlias;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setUsetEmail(String email) {
        mUserEmail = email;
    }

    public String getAuth() {
        return mAuth;
    }

    public void setAuth(String auth) {
        mAuth = auth;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getDay() {
        return mDay;
    }

    public void setDay(String day) {
        mDay = day;
    }

    public String getPeriod() {
        return mPeriod;
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    public String getShareAlias() {
        return mShareAlias;
    }

    public void setShareAlias(String shareAlias) {
        mShareAlias = shareAlias;
    }

    public String getModeID() {
        return mModeID;
    }

    public void setModeID(String modeID) {
        mModeID = modeID;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public String getDeviceAlias() {
        return mDeviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        mDeviceAlias = deviceAlias;
    }
}
