/*
 * Main screen of the app: a left sliding menu plus a content frame that shows the device list, the
 * authorization page or a device's records page. Each launch is routed: without a "from" extra it
 * goes back to login; with a notification device id it goes, by device type, to the records
 * fragment, the IP116 screen, or the doorbell call or main screen; onNewIntent routes again the
 * same way. While the activity is started (appStart is true from onResume to onStop), event-bus
 * handlers show push dialogs, open the call screen or lead into the upgrade prompt and APK
 * install, with the install-permission check between them. The static fields context,
 * aw1MainFragment and aw1AuthFragment are shared beyond this instance, and
 * MainApplication.isAW1Auth is set on each switch between the list and authorization pages.
 */
package com.selnevik.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.base.data.Cache;
import com.base.database.Account;
import com.base.event.HavedAw1Event;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnAppUpgradeEvent;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnUserMsgEvent;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.AppManager;
import com.selnevik.AppUpgradeService;
import com.selnevik.MainApplication;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SoftWareUpgradeService;
import com.selnevik.SystemUtility;
import com.selnevik.aw1fragment.AW1MainFragment;
import com.selnevik.aw1fragment.AW1RecordsFragment;
import com.selnevik.aw1fragment.Aw1AuthFragment;
import com.selnevik.custom.SlidingMenu.SlidingFragmentActivity;
import com.selnevik.custom.SlidingMenu.SlidingMenu;
import com.selnevik.custom.SlidingMenu.SlidingMenu.OnOpenedListener;
import com.selnevik.fragment.LeftFragment;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.utils.Log;
import com.belrazo.activity.CallActivity;
import com.belrazo.activity.WDB80MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@SuppressLint({"NewApi", "InflateParams", "HandlerLeak"})
public class MainActivity extends SlidingFragmentActivity implements OnClickListener {
    private static final Log LOG = Log.getLog();

    // Set to this activity in onCreate and read by initSlidingMenu to inflate the menu, so that
    // assignment must come before the menu is built.
    public static Context context;

    private SlidingMenu slidingMenu;
    // Static and reused by startDevicesListFragment and onResume when not null; a fresh onCreate
    // without saved state replaces it with a new instance.
    public static AW1MainFragment aw1MainFragment;
    // Created on the first startAw1AuthFragment call and reused on every later call.
    public static Aw1AuthFragment aw1AuthFragment;

    private FragmentManager fragmentManager;

    private LeftFragment leftFragment;

    public ArrayList<Account> accountsList = new ArrayList<Account>();
    // 保存当前应用程序上下文
    protected MainApplication mApp;

    private View menuView;
    // Gates the push handlers, so dialogs and the call screen come up only while this activity is
    // started; events that arrive while it is stopped are dropped, not queued.
    private boolean appStart = false;
    // Only the login redirect in onCreate sets this, just before finish().
    private boolean isRestart = false;

    @Override
    public void onClick(View v) {

    }

    // Taken when the activity is constructed; onCreate uses it only to check the push channel
    // status.
    CloudPushService pushService = PushServiceFactory.getCloudPushService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppManager.getAppManager().finishNotSpecifiedActivity(LoginActivity.class);
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.selnevik_activity_main);
        // The static dialog and button maps in PushMsgService are emptied on every creation,
        // before the event-bus registration below lets any push event reach this instance.
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();
        if (mApp == null) {
            mApp = (MainApplication) getApplication();
        }
        context = this;
        SystemUtility.context = this;

        // Must follow the context assignment above, because initSlidingMenu inflates the menu with
        // that static field.
        initSlidingMenu(savedInstanceState);

        fragmentManager = getSupportFragmentManager();
        // The notification extras are copied into fields before the "from" check; the login
        // redirect forwards all extras anyway by copying the whole intent.
        Intent intent = getIntent();
        deviceIDNotif = intent.getStringExtra("notificationDeviceID");
        itemEvent = intent.getStringExtra("itemEvent");
        db20TimeStamp = intent.getLongExtra("timeStamp", 0);
        // A missing "phoneTime" gives 0, which startNotification treats as a fresh push.
        db20PhoneTime = intent.getLongExtra("phoneTime", 0);
        timeZone = intent.getStringExtra("timeZone");
        dst = intent.getStringExtra("dst");

        // 没有来源标记时先回到登录页
        from = intent.getStringExtra("from");
        // Launches without a "from" extra go back to the login page, which receives the
        // notification's extras. Nothing below runs for them: no fragment, no event bus
        // registration, no channel and no service start.
        if (TextUtils.isEmpty(from) && !isRestart) {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtras(intent);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            isRestart = true;
            finish();
            return;
        }

        // Only on a fresh start; after recreation the fragment manager restores the content
        // fragment itself, so committing a new list here would stack a second one.
        if (savedInstanceState == null) {
            MainApplication.isAW1Auth = false;
            aw1MainFragment = new AW1MainFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, aw1MainFragment, "DevicesListFragmentTag").commit();
        }

        // The WDB80 branch of startNotification reads the deviceIDNotif field rather than its
        // parameter, so the field is cleared only after the call returns.
        if (deviceIDNotif != null && deviceIDNotif.length() != 0) {
            startNotification(deviceIDNotif);
            deviceIDNotif = null;
        }

        fragmentManager = this.getSupportFragmentManager();
        initView();
        mApp.isSendGCMNotifiaction = "1";

        // The check keeps the same subscriber from being registered twice; onDestroy unregisters
        // it.
        if (!EventBusFactory.getInstance().isRegistered(this)) {
            EventBusFactory.getInstance().register(this);
        }

        // Both callbacks are empty, so the status result is ignored.
        pushService.checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
            }
            @Override
            public void onFailed(String s, String s1) {
            }
        });

        // Runs on every creation; re-creating a channel with an existing id is allowed, but
        // Android then keeps the sound already stored for that channel.
        checkCreateNotificationChannel();

        // On API 26 and up, a service started with startForegroundService must call
        // startForeground shortly after it starts, or the system stops it.
        Intent serviceIntent = new Intent(MainActivity.this, SoftWareUpgradeService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        
        // The result of mkdirs is not checked; a failed create leaves no folder and raises no
        // error.
        File file = new File(SystemUtility.getExternalStoragePath() + "/OX/cloud");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    // NotificationChannel exists only from API 26 on, so older devices skip this.
    private void checkCreateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel("channel_1", "Alert Tone", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    @TargetApi(26)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Appending the integer id of the raw tone gives an android.resource URI that points at
        // the tone packaged in the app.
        String path = "android.resource://" + this.getPackageName() + "/";
        // The attributes mark the channel sound as media on the music stream, so its loudness
        // follows the media volume rather than the notification volume.
        channel.setSound(Uri.parse(path + R.raw.alarmtone_vip), new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setFlags(AudioAttributes.FLAG_LOW_LATENCY)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build());
        notificationManager.createNotificationChannel(channel);
    }

    private void initView() {
        ActionBar.LayoutParams actionBarparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionBarview = getLayoutInflater().inflate(R.layout.selnevik_action_bartitle, null);
        getActionBar().setCustomView(actionBarview, actionBarparams);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, leaving
        // only the custom title view visible.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        fragmentManager = this.getSupportFragmentManager();
        // Makes sure readers of the cache get an empty nickname instead of null.
        if (getCache().getUserNickname() == null) {
            getCache().setUserNickname("");
        }
    }

    public void hideActionTitle() {
        getActionBar().hide();
    }

    public void showActionTitle() {
        getActionBar().show();
    }

    // Its public (View) signature is the form a layout's android:onClick attribute calls.
    public void startmenu(View v) {
        showToggle();
    }

    // Switches the content to the device list first and then toggles the menu; onlyShowToggle
    // toggles without switching.
    public void showToggle() {
        startDevicesListFragment();
        toggle();
    }

    public void onlyShowToggle() {
        toggle();
    }

    // Depends on mApp, which onCreate sets, so it must not be called before onCreate.
    public final Cache getCache() {
        return mApp.getCache();
    }

    // Holds one listener at a time; a later set call replaces the earlier one.
    private OnFragmentBackListener mOnFragmentBackListener;

    public void setOnFragmentBackListener(OnFragmentBackListener onFragmentBackListener) {
        mOnFragmentBackListener = onFragmentBackListener;
    }

    @Override
    public void onBackPressed() {
        // With no listener, or one that returns false, the task moves to the background and the
        // activity stays alive instead of finishing.
        if (!(mOnFragmentBackListener != null && mOnFragmentBackListener.onBack())) {
            moveTaskToBack(false);
        }
    }

    protected void onResume() {
        super.onResume();

        PushMsgService.pushActivity = "MainActivity";
        SystemUtility.activity = this;
        // From here on the push handlers act on their events.
        appStart = true;

        // The menu fragment refreshes its views on every resume.
        if (leftFragment != null) {
            leftFragment.findViews();
        }
        // The application flag is used once here and reset below, so coming back from the AP setup
        // page shows the device list exactly once.
        if (MainApplication.mApp.is_from_Ap_set) {
            // 如果是从ap设置页返回的。
            MainApplication.isAW1Auth = false;
            if (aw1MainFragment == null) {
                aw1MainFragment = new AW1MainFragment();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, aw1MainFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack(null);
            transaction.commit();
            MainApplication.mApp.is_from_Ap_set = false;
        }
    }

    // onCreate and onNewIntent both overwrite these fields, and startNotification reads them.
    private String deviceIDNotif;
    private long db20TimeStamp;
    private long db20PhoneTime;
    private String timeZone;
    private String dst;
    private String itemEvent; // 推送的事件类型，"35" 为呼叫
    // Checked only in onCreate; onNewIntent ignores it.
    private String from;

    /**
     * 初始化推送的设备信息
     */
    private void startNotification(String _deviceIDNotif) {
        AppManager.getAppManager().finishNotSpecifiedActivity(MainActivity.class);
        Account acc = MainApplication.AccountManager.getAccount(_deviceIDNotif);
        // The OV2 branch closes an open IP116 screen and toggles the menu, then shows the records
        // fragment with swiping turned off.
        if (SystemUtility.isOV2Device(_deviceIDNotif)) {
            if (IP116sMainActivity.activity != null) {
                IP116sMainActivity.activity.finish();
                this.toggle();
            }
            mApp.setAW1Account(acc);
            mApp.getCache().setAW1Gid(_deviceIDNotif);
            // Stops the menu from being dragged open over the records page; setTouchModeAboveFull
            // turns swiping back on.
            setTouchModeAboveNone();
            AW1RecordsFragment fragment = new AW1RecordsFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (SystemUtility.isIP116Device(_deviceIDNotif)) {
            mApp.setIP116Account(acc);
            mApp.getCache().setIP116DeviceId(_deviceIDNotif);
            Intent i = new Intent(this, IP116sMainActivity.class);
            i.putExtra("notificationDeviceID", _deviceIDNotif);
            startActivity(i);
        } else if (SystemUtility.isWDB80Device(_deviceIDNotif)) {
            // Compares times in seconds: with db20PhoneTime 1000, a current time of 1020 gives 20
            // < 29 and opens the call screen, while 1030 gives 30 and opens the doorbell main
            // page. A phoneTime of 0 always counts as fresh, and any itemEvent other than "35"
            // opens the main page.
            long phoneTime = System.currentTimeMillis() / 1000;
            mApp.getCache().setWdb80Gid(_deviceIDNotif);
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent) && (db20PhoneTime == 0 || (phoneTime - db20PhoneTime) < 29)) {
                Intent i = new Intent(this, CallActivity.class);
                // Uses the deviceIDNotif field; every shown caller passes that same field as the
                // parameter.
                i.putExtra("gid", deviceIDNotif);
                i.putExtra("itemEvent", itemEvent);
                i.putExtra("timeStamp", db20TimeStamp);
                i.putExtra("timeZone", timeZone);
                i.putExtra("dst", dst);
                startActivity(i);
            } else {
                Intent i = new Intent(this, WDB80MainActivity.class);
                i.putExtra("notificationGid", deviceIDNotif);
                i.putExtra("itemEvent", itemEvent);
                // The push's phone time goes along, so the doorbell page does not ring a stale call.
                i.putExtra("phoneTime", db20PhoneTime);
                i.putExtra("timeStamp", db20TimeStamp);
                i.putExtra("timeZone", timeZone);
                i.putExtra("dst", dst);
                startActivity(i);
            }
        }
    }

    // The menu view is inflated with the static context and the LeftFragment is committed into its
    // menu_frame.
    private void initSlidingMenu(Bundle savedInstanceState) {
        menuView = LayoutInflater.from(context).inflate(R.layout.selnevik_menu_frame_left, null);
        this.setBehindContentView(menuView);
        leftFragment = new LeftFragment();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftFragment).commit();

        // customize the SlidingMenu
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);// 设置是左滑还是右滑，还是左右都可以滑,这里设置为左滑
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);// 设置阴影图片的宽度
        slidingMenu.setShadowDrawable(null);// 设置阴影图片
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置划出时主页面显示的剩余宽度
        slidingMenu.setFadeDegree(0.35f);

        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置触摸屏幕的模式,这里设置为全屏
        slidingMenu.setBehindScrollScale(0);// 设置菜单的滚动比例
        // Once the menu finishes opening, the content is switched to the device list, replacing
        // whatever page was shown underneath.
        slidingMenu.setOnOpenedListener(new OnOpenedListener() {
            @Override
            public void onOpened() {
                startDevicesListFragment();
            }
        });
    }

    public void setTouchModeAboveNone() {
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }


    public void setTouchModeAboveFull() {
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    // Unlike the start methods below, this switch is not added to the back stack; it then closes
    // the menu.
    public void switchConent(Fragment fragment) {
        this.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        getSlidingMenu().showContent();
    }

    // Sets isAW1Auth to false, the reverse of startAw1AuthFragment, so the flag records which of
    // the two pages was opened last. Each switch is pushed onto the back stack.
    public void startDevicesListFragment() {
        if (this.isFinishing())
            return;
        MainApplication.isAW1Auth = false;
        if (aw1MainFragment == null) {
            aw1MainFragment = new AW1MainFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, aw1MainFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // Mirror of startDevicesListFragment for the authorization page, with the flag set to true.
    public void startAw1AuthFragment() {
        if (this.isFinishing())
            return;
        MainApplication.isAW1Auth = true;
        if (aw1AuthFragment == null) {
            aw1AuthFragment = new Aw1AuthFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, aw1AuthFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // 用户被删除的消息推送
    public void onEventMainThread(OnDeleteUserMsgEvent event) {
        if (appStart)
            PushMsgService.showDeleteUserBuild(this);
    }

    // 报警信息推送事件
    public void onEventMainThread(OnAlarmPushMsgEvent event) {
        // OV2 devices get the AW1 dialog, WDB80 call events open the call screen, and every other
        // case gets the generic alarm dialog.
        if (!appStart)
            return;

        String time = event.getTime();
        String name = event.getName();
        String deviceId = event.getDeviceId();
        String timeZone = event.getTimeZone();
        String dst = event.getDst();
        if (SystemUtility.isOV2Device(deviceId)) {
            PushMsgService.showAW1Build(deviceId, time, name, this);
        } else if (SystemUtility.isWDB80Device(deviceId)) {
            String itemEvent = event.getItemEvent();
            long db20TimeStamp = event.getDb20TimeStamp();
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent)) {
                // The doorbell id is cached before the call screen starts.
                mApp.getCache().setWdb80Gid(deviceId);
                Intent intent = new Intent(this, CallActivity.class);
                intent.putExtra("gid", deviceId);
                // Divided by 1000 here, while startNotification forwards its timeStamp extra
                // unchanged; for example, 1500 becomes 1 after integer division.
                intent.putExtra("timeStamp", db20TimeStamp / 1000);
                intent.putExtra("timeZone", timeZone);
                intent.putExtra("dst", dst);
                startActivity(intent);
            } else {
                PushMsgService.showBuild(deviceId, time, name, this);
            }
        } else {
            PushMsgService.showBuild(deviceId, time, name, this);
        }

    }

    // 应用升级事件：已下载则安装，否则提示升级
    public void onEventMainThread(OnAppUpgradeEvent event) {
        // getIntall true means the package is already downloaded and goes to the install check;
        // otherwise the upgrade prompt is shown.
        if (appStart) {
            if (event.getIntall()) {
                checkIsAndroidO();
            } else {
                appUpgrade(event.getVersion(), event.getUrl());
            }
        }
    }

    // 用户消息推送
    public void onEventMainThread(OnUserMsgEvent event) {
        if (appStart)
            PushMsgService.showUserBuild(this);
    }

    protected Dialog build;

    // 提示新版本升级
    private void appUpgrade(String versionCode, String url) {
        // The dialog is shown before its window gets its layout and content. Both button listeners
        // capture this local dialog to dismiss it.
        Dialog build = new Dialog(this, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_formatsd_dialog);
        LinearLayout prv_background = (LinearLayout) build.findViewById(R.id.prv_background);
        // The layout hides one panel and shows the other, so the shared dialog layout serves as a
        // two-button prompt.
        prv_background.setVisibility(View.GONE);
        LinearLayout dialog_back = (LinearLayout) build.findViewById(R.id.dialog_back);
        dialog_back.setVisibility(View.VISIBLE);
        Button cancel = (Button) build.findViewById(R.id.dialog_cancel);
        Button sureButton = (Button) build.findViewById(R.id.dialog_ok);
        TextView title = (TextView) build.findViewById(R.id.dialog_title);
        TextView content = (TextView) build.findViewById(R.id.dialog_content);
        title.setText(R.string.selnevik_reminder);
        // The version is shown after a "V"; for example, "2.1" appears as "(V2.1)".
        content.setText("有新的版本 (V" + versionCode + ") 可以升级，立即升级还是稍后？");
        content.setTextSize(15);
        sureButton.setTextColor(getResources().getColor(R.color.white));// 确认按钮为白色
        cancel.setTextColor(getResources().getColor(R.color.toggle_offColor));
        cancel.setBackgroundResource(R.drawable.pt180_btn_share_white_selector);
        sureButton.setBackgroundResource(R.drawable.selnevik_login_btn_click);
        sureButton.setText("立即升级");
        cancel.setText("稍后");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download URL and version go to the upgrade service; on API 26 and up it is
                // started as a foreground service.
                Intent intent = new Intent(MainActivity.this, AppUpgradeService.class);
                intent.putExtra("downloadUrl", url);
                intent.putExtra("lastversion", versionCode);
                if(Build.VERSION.SDK_INT>=26){
                    MainActivity.this.startForegroundService(intent);
                }else {
                    MainActivity.this.startService(intent);
                }
                build.dismiss();
            }
        });
    }

    // Works only after the memory cache holds "LAST_SWVERSION"; otherwise nothing happens. With
    // version "2.1", the file looked for ends in "-2.1.apk" inside the OX folder. A missing file,
    // or one that fails the package and signature check, is skipped silently.
    public void installApk() {
        String version = mApp.getMemoryCache().get("LAST_SWVERSION");
        if (version == null)
            return;
        String fileName = "小白看家-" + version + ".apk";
        File folder = new File(SystemUtility.getSDPathPic() + "/OX");
        File file = new File(folder.getPath() + "/" + fileName);
        if (!file.isFile() || !hasOwnPackageAndSignature(file))
            return;
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(this, "com.chuango.ox.fileprovider", file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI without any storage permission of its own.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Uri uri = Uri.fromFile(file);
            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            localIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
        }
    }

    // Returns true only when the archive declares this app's package name and its signer set
    // equals the installed one. Any missing info, or a lookup failure, gives false.
    private boolean hasOwnPackageAndSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Set equality ignores order and duplicates: signers {A, B} and {B, A} match, while
            // {A} and {A, B} do not.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // On API 26 and up, installing needs the unknown-sources allowance. After the user has been
    // sent to settings once, the install is tried even if the allowance is still missing. Below
    // API 26 the install is tried directly.
    private void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk();
            } else {
                //请求安装未知应用来源的权限
                if (isCheckPermission) {
                    installApk();
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
                }
            }
        } else {
            installApk();
        }
    }

    // The two codes are kept apart so that the permission result and the settings-screen result
    // can be told apart.
    private static final int INSTALL_PACKAGES_REQUESTCODE = 10;
    private static final int GET_UNKNOWN_APP_SOURCES = 11;
    // This class only ever sets it to true, once the settings screen has been opened.
    private boolean isCheckPermission = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case INSTALL_PACKAGES_REQUESTCODE:
                // On denial, the per-app unknown-sources settings page opens and the flag is set,
                // so the checkIsAndroidO call in onActivityResult goes straight to installApk.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk();
                } else {
                    //跳转设置界面开启
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
                    isCheckPermission = true;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks again on return from settings, whatever the result code.
        if (requestCode == GET_UNKNOWN_APP_SOURCES) {
            checkIsAndroidO();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static final int FINISH = 0;
    // The no-argument Handler binds to the looper of the thread that creates it; here that is the
    // thread constructing the activity.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FINISH) {
                MainActivity.this.finish();
            }
        }
    };

    /**
     * 是否有Aw1设备
     */
    public void onEventMainThread(HavedAw1Event event) {
        // Unlike the push handlers, this one is not gated by appStart; a true event finishes the
        // activity after 3000 ms.
        if (event.getAw1()) {
            handler.sendEmptyMessageDelayed(FINISH, 3000);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the launch intent here, so the new extras are copied into the
        // fields that startNotification reads.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            itemEvent = intent.getStringExtra("itemEvent");
            db20TimeStamp = intent.getLongExtra("timeStamp", 0);
            deviceIDNotif = bundle.getString("notificationDeviceID");
            db20PhoneTime = bundle.getLong("phoneTime", 0);
            timeZone = intent.getStringExtra("timeZone");
            dst = intent.getStringExtra("dst");
            // Unlike onCreate, an empty id string is not filtered out, and the field is not
            // cleared afterwards.
            if (deviceIDNotif != null) {
                startNotification(deviceIDNotif);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until the next onResume, the push handlers ignore their events.
        appStart = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }

    // Does the same as startmenu: shows the device list and toggles the menu.
    View.OnClickListener actionbarLeftTitleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showToggle();
        }
    };
}
