package com.selnevik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.base.event.NetworkChangeEvent;
import com.base.utils.EventBusFactory;

/**
 * Watches the phone's connectivity (MainApplication registers it) and posts a NetworkChangeEvent
 * each time the state differs from mConnected. A screen clears mConnected to hear of the next
 * connection afresh.
 */
public class BroadcastMonitor extends BroadcastReceiver {
    public static boolean mConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (connected != mConnected) {
            mConnected = connected;
            EventBusFactory.postEvent(new NetworkChangeEvent(connected));
        }
    }
}
