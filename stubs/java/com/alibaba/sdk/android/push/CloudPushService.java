/*
 * Stand-in for the cloud push SDK's push channel (the SDK is not served by any registry, and the
 * push service is not rebuilt). Registering gives this install a device id made on this machine;
 * turning the channel on or off answers at once. No message ever arrives through it.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void turnOnPushChannel(CommonCallback callback) {
        callback.onSuccess("on");
    }

    public void turnOffPushChannel(CommonCallback callback) {
        callback.onSuccess("off");
    }
}
