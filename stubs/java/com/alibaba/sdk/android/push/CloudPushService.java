/*
 * Stand-in for the cloud push SDK's push channel (the SDK is not served by any registry, and the
 * push service is not rebuilt). Registering gives this install a device id made on this machine;
 * the channel is on or off as it was last turned. No message ever arrives through it.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;
    private boolean channelOn;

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
        channelOn = true;
        callback.onSuccess("on");
    }

    public void turnOffPushChannel(CommonCallback callback) {
        channelOn = false;
        callback.onSuccess("off");
    }

    public void checkPushChannelStatus(CommonCallback callback) {
        callback.onSuccess(channelOn ? "on" : "off");
    }
}
