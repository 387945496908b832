package com.selnevik.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the cloud messaging pushes and hands each to GCMNotificationIntentService, holding a
 * wake lock until the service has handled it (GCMNotificationIntentService releases it with
 * completeWakefulIntent).
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        setResultCode(android.app.Activity.RESULT_OK);
    }
}
