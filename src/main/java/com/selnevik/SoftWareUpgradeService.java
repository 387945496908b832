/*
 * onCreate sets up the notification channel and puts the service in the foreground. onStartCommand
 * then sends a single GET through the app's SSL socket factory. On success it stores the reply and
 * may post the upgrade event. Each outcome, success or either failure overload, ends in stopSelf,
 * and onDestroy then removes the notification.
 */
package com.selnevik;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.base.event.OnAppUpgradeEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks the cloud for the app's latest version when the main screen opens (a foreground service, as
 * MainActivity starts it). The version and its package's address are kept in the MemoryCache as
 * "LAST_SWVERSION" and "APK_URL"; a version newer than this one is posted as OnAppUpgradeEvent
 * (not yet downloaded), which offers the upgrade. Then the service stops.
 */
public class SoftWareUpgradeService extends Service {
    private static final Log LOG = Log.getLog();
    private static final String CHANNEL_ID = "upgrade_check";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; below that the builder's channel ID is
        // ignored.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // The service must enter the foreground soon after a foreground start, with a nonzero
        // notification ID, here 2.
        startForeground(2, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name))
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(SystemUtility.getAppLastVersion2(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A missing key gives "", and that empty value is stored too.
                String version = response.optString("version");
                String url = response.optString("url");
                // Both values are stored before the version check, so they are there even when no
                // upgrade is offered.
                MainApplication.mApp.getMemoryCache().set("LAST_SWVERSION", version);
                MainApplication.mApp.getMemoryCache().set("APK_URL", url);
                if (SystemUtility.compareVersion(version, SystemUtility.getAppVersion()) >= 1) {
                    EventBusFactory.postEvent(new OnAppUpgradeEvent(version, url, false));
                }
                // The service stops once the check is done, which also ends the foreground
                // notification through onDestroy.
                stopSelf();
            }

            // This overload handles an error reply that parsed as JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LOG.e("latest version: " + statusCode);
                stopSelf();
            }

            // This overload handles a reply that was not JSON, such as an HTML error page.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LOG.e("latest version: " + statusCode);
                stopSelf();
            }
        });
        // If the system kills the service, it is not restarted; the check only runs again when it
        // is started next.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }
}
