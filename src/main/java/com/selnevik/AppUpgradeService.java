/*
 * Downloads an app update package in the background, shows its progress in a custom notification,
 * checks that the downloaded package is signed like the installed app, and opens the system
 * installer for it. onCreate puts the service in the foreground. The first onStartCommand reads
 * the download URL and version from the intent, removes a stale copy, posts the progress
 * notification and starts AppUpgradeThread. The thread either reuses a valid file already on disk
 * or hands the URL to DownloadUtils, whose listener updates the notification and verifies the
 * result. Outcomes reach mHandler as DOWNLOAD_SUCCESS or DOWNLOAD_FAIL messages, and each of those
 * handled messages ends the service with stopSelf.
 */
package com.selnevik;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.base.event.OnAppUpgradeEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.Arrays;

public class AppUpgradeService extends Service {
    private static final Log             LOG               = Log.getLog();
    public static final  int             APP_VERSION_LATEST          = 0;
    public static final  int             APP_VERSION_OLDER           = 1;
    /**
     * Shared id for the progress notification, so each notify call replaces the same entry and
     * cancel removes it.
     */
    public static final  int             mNotificationId     = 78 ;
    /**
     * Message codes for mHandler; the worker thread and the download listener send these instead
     * of showing toasts or stopping the service themselves.
     */
    private static final int             DOWNLOAD_FAIL       = -1 ;
    private static final int             DOWNLOAD_SUCCESS    = 0 ;
    private String                       mDownloadUrl        = null ;
    private NotificationManager          mNotificationManager= null ;
    private Notification                 mNotification       = null ;
    private PendingIntent                mPendingIntent      = null ;
    /**
     * Set in onStartCommand, or by the thread if still null; both build the same directory under
     * SystemUtility.getSDPathPic().
     */
    private File destDir = null;
    /**
     * Assigned only in AppUpgradeThread.run; the listener and deleteDestFile read it later, so it
     * stays null if the thread never reached that point.
     */
    private File destFile = null;
    /**
     * Default file name; onStartCommand replaces it with the same fixed prefix, a hyphen and the
     * requested version.
     */
    private String       apk_name = "\u5c0f\u767d\u770b\u5bb6.apk";
    private String       mLastversion;
    /**
     * Set in onCreate and cleared by the first onStartCommand, so further start requests to a
     * running service do not begin a second download.
     */
    private boolean      mPendingStart = false;
    private MainApplication mApp;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPendingStart = true;
        mApp = (MainApplication) getApplication();
        // From API 26 a foreground service needs a notification posted on a channel, so a channel
        // is created first; older releases accept an empty Notification.
        if (Build.VERSION.SDK_INT >= 26) {
            startMyOwnForeground();
        } else {
            startForeground(1, new Notification());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "id";
        String channelName = "name";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle("App is running in background")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Uses id 1, not mNotificationId, so cancelling the progress notification leaves the
        // foreground notification in place.
        startForeground(1, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mPendingStart) {
            mPendingStart = false;
            if (intent != null) {
                mDownloadUrl  = intent.getStringExtra("downloadUrl");
                mLastversion  = intent.getStringExtra("lastversion");
                // For example, version 2.1 gives the fixed prefix followed by "-2.1.apk"; a
                // missing extra gives "-null.apk".
                apk_name = "\u5c0f\u767d\u770b\u5bb6-" + mLastversion + ".apk";
                LOG.e("onStartCommand mDownloadUrl= " + mDownloadUrl);
                LOG.e("onStartCommand apk_name= " + apk_name);
                // Without mounted external storage no notification is posted and no thread starts.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    destDir = new File(SystemUtility.getSDPathPic() + "/OX");
                    if (destDir.exists())
                    {
                        // remove a previously downloaded copy of this version
                        File oldFile = new File(destDir.getPath() + "/" + apk_name);
                        LOG.i("onStartCommand destFile = " + oldFile);
                        // If an old copy cannot be deleted the download is abandoned, because the
                        // new file would be written to that same path.
                        if (oldFile.exists() && ! oldFile.delete()) {
                            Toast.makeText(getApplication(), R.string.app_upgrade_delete_fail, Toast.LENGTH_LONG).show();
                            stopSelf();
                            return Service.START_NOT_STICKY;
                        }
                    }
                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String id = "id";
                        String name = "name";
                        NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
                        mNotificationManager.createNotificationChannel(mChannel);
                        mNotification = new Notification.Builder(this , id).build();
                    }else {
                        mNotification = new Notification.Builder(this).build();
                    }
                    // The custom layout holds the progress bar and percentage text that the
                    // listener later updates in place.
                    mNotification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.app_upgrade_notification);

                    final Intent targetIntent = new Intent();
                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    targetIntent.setAction(Intent.ACTION_MAIN);
                    targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    targetIntent.setPackage(getPackageName());
                    // A tap opens the app's launcher activity; FLAG_UPDATE_CURRENT keeps one
                    // PendingIntent for this request code and refreshes its intent.
                    mPendingIntent = PendingIntent.getActivity(AppUpgradeService.this, R.string.app_name, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mNotification.icon      = R.drawable.icon_desk;
                    mNotification.tickerText = getResources().getString(R.string.app_upgrade_downloading);
                    mNotification.contentIntent = mPendingIntent;
                    // Progress uses a 0 to 100 scale, matching the percentage text.
                    mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, 0, false);
                    mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "0%");
                    // Cancel first so a notification left by an earlier run is replaced rather
                    // than updated.
                    mNotificationManager.cancel(mNotificationId);
                    mNotificationManager.notify(mNotificationId, mNotification);
                    new AppUpgradeThread().start();
                }
            }
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Reads the signatures of the archive at apkFilePath and of the installed app, and returns
     * true only when the archive has at least one signature and both arrays are equal element by
     * element in order. On a mismatch or any exception the file is deleted before false is
     * returned. For example, an unsigned archive gives null or empty signatures, result stays
     * false, and the file is removed.
     */
    public boolean checkApkFile(String apkFilePath) {
        boolean result = false;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if(info != null && info.signatures != null && info.signatures.length > 0
                    && Arrays.equals(info.signatures, own.signatures)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (! result) {
            if (new File(apkFilePath).delete()) {
                LOG.i("checkApkFile delete apkFilePath = " + apkFilePath);
            }
        }
        return result;
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the service, which lets the worker thread trigger toasts and stopSelf through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case DOWNLOAD_SUCCESS:
                    Toast.makeText(getApplicationContext(), R.string.app_upgrade_download_sucess,Toast.LENGTH_LONG).show();
                    // Posts the same completion event that the thread sends when it finds a valid
                    // file already on disk.
                    EventBusFactory.postEvent(new OnAppUpgradeEvent("", "",true));
                    AppUpgradeService.this.stopSelf();
                break;
                case DOWNLOAD_FAIL:
                    Toast.makeText(getApplicationContext(), R.string.app_upgrade_download_fail,Toast.LENGTH_LONG).show();
                    mNotificationManager.cancel(mNotificationId);
                    // Removes whatever file the download left, so no unverified package stays at
                    // that path.
                    deleteDestFile();
                    AppUpgradeService.this.stopSelf();
                break;
            }
        }
    };

    /**
     * Callbacks from DownloadUtils.download: downloading receives a percentage, and downloaded
     * runs when the transfer ends.
     */
    private DownloadUtils.DownloadListener downloadListener = new DownloadUtils.DownloadListener() {

        @Override
        public void downloading(int progress) {
            LOG.e("downloadListener downloading progress = " + progress);
            // For example, progress 42 sets the bar to 42 of 100 and the text to "42%".
            mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, progress, false);
            LOG.i("downloadListener downloading setProgressBar, setTextViewText");
            mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, progress + "%");
            mNotificationManager.notify(mNotificationId, mNotification);
        }

        @Override
        public void downloaded() {
            mNotification.contentView.setViewVisibility(R.id.app_upgrade_progressblock, View.GONE);
            // 1 is the value of Notification.DEFAULT_SOUND, so this update plays the default
            // sound.
            mNotification.defaults          = 1;
            mNotification.contentIntent     = mPendingIntent;
            mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, getResources().getString(R.string.app_upgrade_downloaded));
            mNotificationManager.notify(mNotificationId, mNotification);
            boolean verified = false;
            // Success needs the file to exist, be a regular file and pass checkApkFile; any other
            // case falls through to DOWNLOAD_FAIL.
            if (destFile.exists()) {
                if (destFile.isFile()) {
                    if (checkApkFile(destFile.getPath())) {
                        verified = true;
                        final Message msg   = mHandler.obtainMessage();
                        msg.what            = DOWNLOAD_SUCCESS;
                        mHandler.sendMessage(msg);
                        // installApk builds its own path from the cached version rather than from
                        // destFile, and returns without action if that file is absent or fails the
                        // signature check.
                        installApk();
                    }
                }
            }
            // The notification is cancelled on both the verified and the unverified path.
            mNotificationManager.cancel(mNotificationId);
            if (! verified) {
                final Message msg   = mHandler.obtainMessage();
                msg.what            = DOWNLOAD_FAIL;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Runs the file checks and the blocking download off the main thread; it reports failures to
     * mHandler and leaves success to the listener, except when a valid file is reused.
     */
    class AppUpgradeThread extends Thread {
        @Override
        public void run() {
            LOG.i("AppUpgradeThread calling");
            // If storage is not mounted at this point, the thread ends without sending any
            // message.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (null == destDir) {
                    destDir = new File(SystemUtility.getSDPathPic() + "/OX");
                    LOG.e("AppUpgradeThread run destDir = " + destDir);
                }
                // If the directory neither exists nor can be created, the thread ends without
                // downloading and sends a failure message.
                if (destDir.exists() || destDir.mkdirs()) {
                    destFile = new File(destDir.getPath() + "/" + apk_name);
                    // a valid package is already on disk, skip the download
                    if (destFile.exists() && destFile.isFile()) {
                        if (checkApkFile(destFile.getPath())) {
                            LOG.e("AppUpgradeThread run install destFile = " + destFile);
                            EventBusFactory.postEvent(new OnAppUpgradeEvent("", "",true));
                            AppUpgradeService.this.stopSelf();
                            return;
                        }
                    }
                    try{
                        // An exception from the download becomes a DOWNLOAD_FAIL message, whose
                        // handler deletes the partial file.
                        DownloadUtils.download(mDownloadUrl, destFile, false, downloadListener);
                    } catch (Exception e1) {
                        final Message msg   = mHandler.obtainMessage();
                        msg.what            = DOWNLOAD_FAIL;
                        mHandler.sendMessage(msg);
                        e1.printStackTrace();
                    }
                } else {
                    final Message msg   = mHandler.obtainMessage();
                    msg.what            = DOWNLOAD_FAIL;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Does nothing when destFile was never assigned or the file is already gone; a failed delete
     * is only logged.
     */
    private void deleteDestFile() {
        if (null != destFile) {
            if (destFile.exists()) {
                if (! destFile.delete()) {
                    LOG.i("delete ABView_release.apk fail.");
                }
            }
        }
    }

    /**
     * Takes the version from the application's memory cache under LAST_SWVERSION, returns early
     * when it is null, and rebuilds the file name the same way onStartCommand does.
     */
    public void installApk() {
        String apkVersion = mApp.getMemoryCache().get("LAST_SWVERSION");
        if (apkVersion == null) {
            return;
        }
        String apkName = "\u5c0f\u767d\u770b\u5bb6-" + apkVersion + ".apk";
        File destDir = new File(SystemUtility.getSDPathPic() + "/OX");
        File apkFilePath = new File(destDir.getPath() + "/" + apkName);
        // The signature check runs again here; on failure checkApkFile deletes the file and no
        // installer opens.
        if (!apkFilePath.isFile() || !checkApkFile(apkFilePath.getPath())) {
            return;
        }

        // From API 24 file URIs cannot be handed to other apps, so a FileProvider content URI with
        // a read grant is used; older releases pass the file URI directly.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(this,
                    "com.chuango.ox.fileprovider", apkFilePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because a Service has no activity task in which to start the
            // installer.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            this.startActivity(intent);
        } else {
            Uri uri = Uri.fromFile(apkFilePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }
    }
}
