/*
 * Stand-in for another phone maker's push client (not served by any registry, and
 * the push service is not rebuilt): registering gives this install an id made on this machine. No
 * message ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static String regId;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
    }
}
