/*
 * Stand-in for the push SDK's channel service (not served by any registry): the app starts and
 * stops it by Intent; it keeps no connection.
 */
package com.taobao.accs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ChannelService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
