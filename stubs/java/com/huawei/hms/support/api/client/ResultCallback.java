/*
 * Stand-in for that push SDK's result callback (not served by any registry).
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
