package com.base.database;

import android.content.Context;

/**
 * Hands out the app's one AccountManager, which the push service and every screen share, and the
 * one AlarmManager of the camera screens.
 */
public class SelnevikManager {
    private static AccountManager accountManager;
    private static AlarmManager alarmManager;

    public static synchronized AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager(null);
        }
        return accountManager;
    }

    public static synchronized AlarmManager getAlarmManager(Context context) {
        if (alarmManager == null) {
            alarmManager = new AlarmManager();
        }
        return alarmManager;
    }
}
