/*
 * Serves as the process-wide application object that sets up crash reporting, a push service,
 * image loading, native libraries and saved server settings when the process starts, then holds
 * shared state for the rest of the app. Other code reaches it through the static instance set in
 * onCreate and reads or writes its account, device, share-list and key/value caches. Some state is
 * static and shared directly, such as LAN sockets, GL surfaces and auth flags. The cached
 * configuration is created lazily under a lock. An activity lifecycle callback keeps a count of
 * started activities.
 */
package com.selnevik;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.base.data.APIURL;
import com.base.data.CM;
import com.base.data.Cache;
import com.base.database.AMShareDevice;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.database.DeviceInfo;
import com.base.database.SelnevikManager;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.base.task.StartModuleActivity;
import com.chuango.ox.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnevik.utils.LANSocket;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * ACRA crash reports carry version, Android version, phone model, custom data, stack trace and
 * logcat, and the user is shown the crash toast string when a report is made.
 */
@ReportsCrashes(formKey = "", mailTo = "report@example.com", customReportContent = { ReportField.APP_VERSION_CODE,   
        ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,  
        ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT }, mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)  
public class MainApplication extends MultiDexApplication {

    private static final Log LOG = Log.getLog();

    private Cache mCache;

    private MemoryCache mMemoryCache;

    private Account mIP116Account;

    public static MainApplication mApp;

    public static int getFixLenth = 0;

    public static int getFixLenth2 = 0;

    // Static and keyed by string, so every caller in the process shares one socket map and one
    // surface map.
    public static HashMap<String, LANSocket> mPT180Socket = new HashMap<String, LANSocket>();

    public static HashMap<String, GLSurfaceView> mGLSurfaceView = new HashMap<String, GLSurfaceView>();

    public static boolean isAW1Auth = false;

    public static boolean isIP116Auth = false;

    public static String SHARE_USER = "";
    public static String SHARE_GID = "";

    public static boolean mAuthDeviceLoading = false;

    public static List<String> mAuthDeviceUpdateList = new ArrayList<String>();

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private String addDeviceModel;

    private String addDevice;

    private HashMap<String, DeviceInfo> MemoryDevice = new HashMap<String, DeviceInfo>();

    /**
     * 内存缓存
     */
    private Map<String, Object> cache = new HashMap<String, Object>();

    /**
     * AW1用户信息
     */
    private Account mAccount;

    /**
     * 是否已启动过mqtt service
     */
    private boolean mqttStart = false;

    private int mstatus = 0;

    public ArrayList<Account> LANAccountList = new ArrayList<Account>();

    public ArrayList<Account> LANAccountList_Current = new ArrayList<Account>();

    private Map<String, List<AMShareDevice>> myShareList = new HashMap<String, List<AMShareDevice>>();

    private List<AMShareDevice> myForShareList = new ArrayList<AMShareDevice>();

    public static AccountManager AccountManager;

    private List<String> mGroupIndex = new ArrayList<String>();

    public String GROUP_INDEX = "";

    private int mFinalCount = 0;

    public boolean is_from_Ap_set = false;

    public String isSendGCMNotifiaction = null;

    // Reads the stored log level and applies it to Log.LOG_LEVEL only when it falls in 1..5.
    private void initDebugLevel() {
        mCache = getCache();
        // Default used when the stored value cannot be parsed; "abc" fails to parse, so 2 is
        // applied.
        int logLevel = 2;
        try {
            logLevel = Integer.valueOf(mCache.getLogLevel());
            LOG.w("debug level is " + logLevel);
        } catch (NumberFormatException e) {
            LOG.e("Exception " + mCache.getLogLevel());
        } finally {
            LOG.w("debug level is " + logLevel);
            // Out-of-range values leave the current global level unchanged; a stored "7" parses
            // but is not applied.
            if (logLevel > 0 && logLevel <= 5) {
                Log.LOG_LEVEL = logLevel;
            }
        }
    }

    //创建ACRA对象
    @Override
    public void onCreate() {
        super.onCreate();
        // Called right after super.onCreate so a crash in any later startup step can already be
        // reported.
        ACRA.init(this); //ACRA是一个开源组件，用于捕获应用程序崩溃的异常

        // Assigned before the other steps, so getInstance returns this object from here on,
        // including the mApp.getCache() call further down.
        mApp = this;

        APIURL.INSTANCE.initApiAmUrl(this);
        CM.Companion.initCacheManager(this);

        StartModuleActivity.INSTANCE.init();

        // Starts the key/value cache empty at each process start.
        cache = new HashMap<String, Object>();

        Intent mPushService = new Intent(this, PushMsgService.class);
        // From Android O, background apps must use startForegroundService, and the started service
        // then has to go foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mPushService);
        } else {
            startService(mPushService);
        }
        // Extra ACRA sender that also writes each crash report to a local file next to the normal
        // report.
        ReportSender yourSender = new ReportSender() {
            @Override
            public void send(CrashReportData arg0) throws ReportSenderException {
                long timestamp = System.currentTimeMillis();
                // Name is built from the formatted date plus raw milliseconds, so two crashes in
                // the same second still get different files.
                String path = "IPCamCrashInfo-" + format.format(new Date()) + "-" + timestamp + ".log";
                // When external storage is not mounted, nothing is written and the report is
                // dropped for this sender.
                if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                    try {
                        //创建文件
                        File dir = new File(SystemUtility.SD_SAVE_PIC_PATH + File.separator + "IPCamLogInfo");
                        // Creates the log folder on first use; mkdirs also creates any missing
                        // parent folders.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(new File(dir, path));
                        // Inner try/finally closes the stream even when the write fails; the IO
                        // errors are only printed, so send never throws.
                        try {
                            fos.write(arg0.toString().getBytes());
                        } finally {
                            fos.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        //设置sender，针对的对象是CrashReportData
        ACRA.getErrorReporter().addReportSender(yourSender);

        // Shows empty_photo when a URI is empty or a load fails, and keeps loaded images in both
        // memory and disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.empty_photo)
            .showImageOnFail(R.drawable.empty_photo)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

        // The disk cache is limited to 50 MB (50 * 1024 * 1024 bytes) and to 50 files.
        ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
            .defaultDisplayImageOptions(options)
            .discCacheSize(50 * 1024 * 1024)
            .discCacheFileCount(50)
            .writeDebugLogs()
            .build();

        ImageLoader.getInstance().init(imageConfig);

        // Native libraries are loaded before any native call, since calling a native method
        // without its library loaded throws UnsatisfiedLinkError.
        NativeAgent.LoadLibraries();
        SystemUtility.getMyUUID();
        NativeAgent.getInstance().NativeSetCallBack();
        // Copies the saved server addresses and token from the persisted cache into SystemUtility
        // before the token download below runs.
        SystemUtility.AMuacIP = getCache().getAMuacIP();
        SystemUtility.AMToken = getCache().getAMToken();
        SystemUtility.AMpsbIP = getCache().getAMpsbIP();
        SystemUtility.doDownloadUacToken(this, false);

        AccountManager = SelnevikManager.getAccountManager();
        // Clears the stored AW1 gid at every process start.
        mApp.getCache().setAW1Gid(null);

        initCloudChannel(this);
        // Listens for connectivity changes for the whole process lifetime, as the receiver is
        // never unregistered here.
        registerReceiver(new com.selnevik.utils.BroadcastMonitor(), new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        //统计处于前台的Activity数量
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // mFinalCount counts started but not yet stopped activities: opening B over A goes
                // 1 → 2 when B starts, back to 1 when A stops; 0 means none is visible.
                mFinalCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Hands each resumed activity to FGI.
                com.base.utils.FGI.INSTANCE.getActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mFinalCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    public static MainApplication getInstance() {
        return mApp;
    }

    /**
     * 获取Application的配置信息
     */
    public final synchronized Cache getCache() {
        // Creates the configuration cache on first use; synchronized so two threads cannot create
        // it twice.
        if (null == mCache) {
            mCache = CM.Companion.initCache(this);
        }
        return mCache;
    }

    public final synchronized MemoryCache getMemoryCache() {
        if (null == mMemoryCache) {
            mMemoryCache = MemoryCache.getInstance();
        }
        return mMemoryCache;
    }

    public HashMap<String, DeviceInfo> getMemoryDevice() {
        return MemoryDevice;
    }

    // This method and getSareUserList return the same map, so changes through either one show in
    // both.
    public Map<String, List<AMShareDevice>> getSareList() {
        return myShareList;
    }

    public Map<String, List<AMShareDevice>> getSareUserList() {
        return myShareList;
    }

    public List<AMShareDevice> getForSareUserList() {
        return myForShareList;
    }

    @Override
    public final void onTerminate() {
        // Dropping the reference makes a later getCache build a new instance.
        mCache = null;
        super.onTerminate();
    }

    /**
     * 设置是否已启动过mqtt service
     */
    public final void setMqttStart(boolean mqttStart) {
        this.mqttStart = mqttStart;
    }

    /**
     * 是否已启动过mqtt service
     */
    public final boolean isMqttStart() {
        return mqttStart;
    }

    /**
     * 存储AW1用户基本信息
     */
    public final synchronized void setAW1Account(Account account) {
        // Stored here and forwarded to the account manager; getAW1Account reads back from the
        // manager, not this field.
        this.mAccount = account;
        SelnevikManager.getAccountManager().setAW1Account(mAccount);
    }

    /**
     * 取AW1用户基本信息
     */
    public final synchronized Account getAW1Account() {
        return SelnevikManager.getAccountManager().getAW1Account();
    }

    /**
     * 取IP116用户基本信息
     */
    public final synchronized Account getIP116Account() {
        // Unlike the AW1 account, this one lives only in this field and is not passed to the
        // account manager.
        return mIP116Account;
    }

    public final synchronized void setIP116Account(Account account) {
        this.mIP116Account = account;
    }

    public final void setAddDev(String dev) {
        addDevice = dev;
    }

    public final String getAddDev() {
        return addDevice;
    }

    public void setAddDevModel(String devModel) {
        this.addDeviceModel = devModel;
    }

    public final String getAddDevModel() {
        return addDeviceModel;
    }

    public List<String> getGroupList() {
        return mGroupIndex;
    }

    public void setGroupList(List<String> list) {
        this.mGroupIndex = list;
    }

    // Only in memory, so values are lost when the process ends; getCache(key) returns null for an
    // unknown key.
    public void putCache(String key, Serializable value) {
        cache.put(key, value);
    }

    public Serializable getCache(String key) {
        return (Serializable) cache.get(key);
    }

    /**
     * 初始化阿里云推送通道
     */
    private void initCloudChannel(Context applicaionContext) {
        // Factory init must run before getCloudPushService and register, which rely on it.
        PushServiceFactory.init(applicaionContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicaionContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LOG.e("init cloudchannel success");
                setConsoleText("init cloudchannel success");
                String Devid = pushService.getDeviceId();
                // Sets a token only when none is saved, so an existing token survives restarts;
                // otherwise it is a fixed prefix plus the push device id.
                if (mApp.getCache().getGCMToken() == null) {
                    mApp.getCache().setGCMToken("AL_YOUR_APP_KEY_" + Devid);
                }
                // Turns on the push channel only after registration succeeds; the outcome of this
                // call is ignored.
                pushService.turnOnPushChannel(new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A failed registration is only logged, and startup carries on without the push
                // channel.
                LOG.e("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                setConsoleText("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    public static void setConsoleText(final String string) {
    }

}
