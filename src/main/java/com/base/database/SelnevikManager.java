package com.base.database;

/**
 * Hands out the app's one AccountManager, which the push service and every screen share.
 */
public class SelnevikManager {
    private static AccountManager accountManager;

    public static synchronized AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager(null);
        }
        return accountManager;
    }
}
