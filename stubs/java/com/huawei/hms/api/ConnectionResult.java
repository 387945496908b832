/*
 * Stand-in for that push SDK's connection result (not served by any registry). The stand-in client never
 * fails, so nothing makes one.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
