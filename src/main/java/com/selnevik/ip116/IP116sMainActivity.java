/*
 * Hosts the IP116s camera screens in one content frame. It opens on live video and swaps to the
 * album, auth, alarm history or firmware update fragments on request. onCreate publishes the
 * instance through static fields and registers with the event bus and app manager. It then reads
 * notification extras to jump straight to alarm history or a firmware update; onDestroy undoes
 * those steps. onResume and onStop bracket a native connection and the appStart flag, so alarm and
 * user events show dialogs only in between. Firmware commands go out as a built action message
 * posted on the event bus after 100 ms.
 */
package com.selnevik.ip116;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.base.data.Cache;
import com.base.database.SelnevikManager;
import com.base.event.EventMessage;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnUserMsgEvent;
import com.base.event.PlayerEvent;
import com.base.event.SendMessage;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.AppManager;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.ip116.fragment.CloudAlarmHistoryFragment;
import com.selnevik.ip116.fragment.IP116AuthFragment;
import com.selnevik.ip116.fragment.IP116sAlbumFragment;
import com.selnevik.ip116.fragment.IP116sBaseFragment;
import com.selnevik.ip116.fragment.IP116sFirewareUpdateFragment;
import com.selnevik.ip116.fragment.IP116sLiveVideoFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class IP116sMainActivity extends FragmentActivity implements View.OnClickListener {

    private static final Log LOG = Log.getLog();

    /**
     * Bitmaps are held through soft references, so the system can reclaim them under memory
     * pressure; onStop empties the whole map.
     */
    public static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Static, so the index is shared across instances; onCreate resets it to ID_IP116_LIVEVIDEO
     * only on a fresh start.
     */
    protected static int currIndex;
    protected MainApplication mApp;

    private IP116sLiveVideoFragment liveVide;
    private IP116AuthFragment IP116Auth;

    /**
     * Screen ids that startFragment accepts as its first argument.
     */
    public static final int ID_IP116_LIVEVIDEO = 0;
    public static final int ID_IP116_ALBUM = 1;
    public static final int ID_IP116_AUTH = 2;
    public static int is_EventBusCount = 0;
    public static IP116sMainActivity activity = null;
    private FragmentManager fragmentManager;
    private OnFragmentBackListener mOnFragmentBackListener;
    /**
     * True from onResume until onStop; every onEventMainThread handler checks it before showing a
     * dialog.
     */
    private boolean appStart=false;
    public static Context context;
    private String deviceIDNotif;
    private String updateDeviceID = null;
    private RelativeLayout actionbar;
    private View view;
    private String deviceId;
    public boolean isShow = true;
    public static IP116sBaseFragment ip116BaseFragmentCtx;


    protected Dialog build;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();
        setContentView(R.layout.ip116s_activity_main);

        actionbar = (RelativeLayout) findViewById(R.id.ip116s_actionBar_rlt);

        if (mApp == null) {
            mApp = (MainApplication) this.getApplication();
        }

        activity = this;
        context = this;
        SystemUtility.context = this;
        fragmentManager = getSupportFragmentManager();

        // On recreation the fragment manager restores the earlier fragments itself, so replacing
        // here would throw away the restored screen.
        if (savedInstanceState == null) { //创建fragment

            currIndex = ID_IP116_LIVEVIDEO;
            MainApplication.isIP116Auth = false;
            liveVide = new IP116sLiveVideoFragment();
            // The tag lets startFragment find this same instance later instead of creating
            // another.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag").commit();
        }

        AppManager.getAppManager().addActivity(this);
        EventBusFactory.getInstance().register(this);

        mApp.isSendGCMNotifiaction = "1";
        deviceId = mApp.getCache().getIP116DeviceId();
        Intent intent = this.getIntent();
        deviceIDNotif = intent.getStringExtra("notificationDeviceID");
        // 从更新通知点击进来的
        updateDeviceID = intent.getStringExtra("updateDeviceID");
        // The two extras are checked independently. An intent carrying both opens alarm history,
        // then replaces it with the update screen, with both transactions on the back stack.
        if (deviceIDNotif != null && deviceIDNotif.length() != 0) {
            startNotificationFragment();
        }
        if (updateDeviceID != null && updateDeviceID.length() != 0) {
            Log.i("MainActivity", "startDevice deviceid = " + updateDeviceID);
            startUpdateFragment();
        }

    }

    public void hideActionTitle() {
        actionbar.setVisibility(View.GONE);
    }

    public void showActionTitle() {
        actionbar.setVisibility(View.VISIBLE);
    }

    public final Cache getCache() {
        return mApp.getCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
        SystemUtility.activity = this;
        appStart = true;

        // Connects on every resume to the device id read from the cache in onCreate; onStop
        // disconnects.
        NativeAgent.getInstance().onConnect(deviceId);
    }

    View.OnClickListener actionbarLeftTitleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onClick(View v) {
    }

    private void startNotificationFragment() {
        CloudAlarmHistoryFragment fragment = new CloudAlarmHistoryFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void startUpdateFragment() {
        // The key is the device id followed by "latest_url"; for example, device id D gives
        // "Dlatest_url".
        String url = mApp.getMemoryCache().get(updateDeviceID + "latest_url");
        IP116sFirewareUpdateFragment o = new IP116sFirewareUpdateFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The update command is posted before the fragment transaction is committed.
        sendSetFirmwareUpdate_H(updateDeviceID, url);
        transaction.replace(R.id.content_frame, o);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Public entry point that targets the device id currently stored in the cache.
     */
    public void sendSetFirmwareUpdate_H(String url) {

        sendSetFirmwareUpdate_H(getCache().getIP116DeviceId(), url);
    }

    private void sendSetFirmwareUpdate_H(String deviceID, String url) {
        // Returns without sending when the id is null or no account exists for it.
        if (deviceID == null || MainApplication.AccountManager.getAccount(deviceID) == null) {
            return;
        }
        // The account's client id becomes the guid of the action message, alongside action "fw_up"
        // and the firmware url.
        String guid = MainApplication.AccountManager.getAccount(deviceID).getClientId();
        Bundle bundle = new Bundle();
        bundle.putString("action", "fw_up");
        bundle.putString("fw_url", url);
        String content = BcpMessage.buildActionMessage_H(guid, deviceID, bundle);
        doSendChat(deviceID, content);
    }


    protected void doSendChat(String mClientId, String message) {
        if (mClientId == null || message == null) {
            return;
        }
        // Nothing is sent directly; the message is delivered through the event bus 100 ms later.
        EventBusFactory.getInstance().postDelayed(new SendMessage(mClientId, message), 100);
    }

    public void setOnFragmentBackListener(OnFragmentBackListener l) {
        this.mOnFragmentBackListener = l;
    }

    @Override
    public void onBackPressed() {

        // A registered listener gets the first chance, and the press is consumed only if it
        // returns true.
        if ((this.mOnFragmentBackListener != null) && mOnFragmentBackListener.onBack()) {
            return;
        }


        // Otherwise the task moves to the background instead of finishing. With false, the move
        // happens only if this activity is the root of its task.
        moveTaskToBack(false);

    }

    public void skipMotion(View source) {
        // Stores "1" as the motion guide flag, then posts PlayerEvent(10) to event bus
        // subscribers.
        mApp.getCache().setMotionGuide("1");
        EventBusFactory.postEvent(new PlayerEvent(10));
    }

    @Override
    protected void onStop() {
        super.onStop();
        cache.clear();
        SelnevikDialog.showUploading.close();
        appStart=false;
        NativeAgent.getInstance().onDisConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.e("adddd - >");
        SelnevikManager.getAlarmManager(IP116sMainActivity.this).clearAlarmInfoList();
        AppManager.getAppManager().finishActivity(this);
        AppManager.getAppManager().removeActivity(this);
        EventBusFactory.getInstance().unregister(this);
        // Each static is cleared only if it still refers to this instance, so a newer instance
        // created before this one is destroyed keeps its references.
        if (activity == this) {
            activity = null;
        }
        if (context == this) {
            context = null;
        }
        if (SystemUtility.context == this) {
            SystemUtility.context = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
        } else {
            deviceIDNotif = bundle.getString("notificationDeviceID");
            // Only a non-null notificationDeviceID opens alarm history; other extras are ignored.
            if (deviceIDNotif != null) {
                startNotificationFragment();
            }
        }
    }

    public void onEvent(EventMessage event){

    }

    public void startFragment(int... id) {
        // id[0] picks the screen, and for the album id[1] picks the album type; a call with no ids
        // does nothing.
        if (id == null || id.length == 0) {
            return;
        }
        int idd = id[0];
        FragmentTransaction transaction;
        if (idd == ID_IP116_LIVEVIDEO) {

            MainApplication.isIP116Auth = false;
            IP116sLiveVideoFragment fragment = (IP116sLiveVideoFragment) fragmentManager
                    .findFragmentByTag("LiveVideoFragmentTag");
            // The tagged instance is reused when present and re-inserted only when not visible, so
            // calling this while live video is showing changes nothing. Unlike the other paths,
            // this one is not added to the back stack.
            if (fragment == null) {
                fragment = new IP116sLiveVideoFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, "LiveVideoFragmentTag").commit();
            } else {
                if (!fragment.isVisible()) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment, "LiveVideoFragmentTag")
                            .commit();
                }
            }

        } else if (idd == ID_IP116_ALBUM) {
            // only video album (5) or photo album (6) open the album screen
            if ((id.length > 1) && ((id[1] == 5)
                    || (id[1] == 6))) {
                // Any other second value, or none, leaves the current screen unchanged. Example:
                // startFragment(ID_IP116_ALBUM, 6) opens the album with 6 in its arguments bundle.
                IP116sAlbumFragment fragment = new IP116sAlbumFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("", id[1]);
                fragment.setArguments(bundle);
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } else if (idd == ID_IP116_AUTH) {
            // The flag is true on this path and false on the live video path. The auth fragment is
            // created once and then reused.
            MainApplication.isIP116Auth = true;
            if (IP116Auth == null) {
                IP116Auth = new IP116AuthFragment();
            }
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, IP116Auth);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public void onEventMainThread(OnAlarmPushMsgEvent event) {

        // Events that arrive while appStart is false are dropped, not queued.
        if (appStart) {
            String time = event.getTime();
            String alarmCode = event.getName();
            String deviceId = event.getDeviceId();

            // OV2 devices get the AW1 dialog; all other devices get the standard one.
            if(SystemUtility.isOV2Device(deviceId)){
                PushMsgService.showAW1Build(deviceId, time, alarmCode, this);
            } else {
                PushMsgService.showBuild(deviceId,  time,  alarmCode, this);
            }

        }

    }


    public void onEventMainThread(OnDeleteUserMsgEvent event) {
        if (appStart) {
            PushMsgService.showDeleteUserBuild(this);
        }
    }

    public void onEventMainThread(OnUserMsgEvent event) {
        if (appStart) {
            PushMsgService.showUserBuild(this);
        }
    }

}
