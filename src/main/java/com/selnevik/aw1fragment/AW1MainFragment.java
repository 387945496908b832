/*
 * Runs the home screen for the selected hub. It shows the hub's state (disarm, home, arm, sos,
 * offline or noDevice) through four mode buttons and a centre icon on the first page of an
 * Aw1HomeSensors pager. It also sends mode changes, checks firmware over HTTP and offers update
 * dialogs. Device replies arrive as EventBus events and are decoded into mode, SOS and alarm
 * strings. onUpdateView turns those strings into index, aw1Status and alarmStatus, and
 * updateHomeIndex then draws page 0 from them. The same values are kept in the shared memory cache
 * under the hub id plus "mode", "sos_status" or "alarm_status". The bus is registered in onCreate
 * and released in onDestroy, and the views must be inflated in onCreateView before any update
 * runs.
 */
package com.selnevik.aw1fragment;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.DeviceListEvent;
import com.base.event.EventMessage;
import com.base.event.PlayerEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.ResponseMessageIP116Event;
import com.base.event.SelectDeviceEvent;
import com.base.event.UpdateTimeEvent;
import com.base.event.VideoSizeEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.aw1bean.Aw1HomeSensors;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the mode buttons, the title-bar icons and the popup menu icons,
 * and receives bus events through its onEvent and onEventMainThread methods.
 */
public class AW1MainFragment extends SelnevikBaseFragment implements OnClickListener {

    /**
     * Built in initView and later rebuilt or refreshed by updateViewHsensor with the current page
     * list; the buffering handler checks it for null before use.
     */
    private Aw1HomeSensors sensorCtl;
    private View view;
    private static final Log LOG = Log.getLog();
    private FragmentManager ftm;
    private FragmentTransaction ft;
    /**
     * Read once in onCreateView and used as the prefix of the memory-cache keys in initView and
     * onResume; other methods read the hub id from the cache again.
     */
    private String gid ;
    // 0:offline 1:disarm ; 2:home; 3:arm; 4:sos;
    private int index;
    /**
     * Holds "1" only when the latest alarm flag was "1" and "0" otherwise; while it is "1",
     * updateHomeIndex shows the progress bar in place of the centre icon whatever the mode.
     */
    private String alarmStatus = "0";
    private RelativeLayout sos_rl, disarm_rl, home_rl, arm_rl;
    private ImageView sos_ic;
    private TextView disarm_ic, home_ic, arm_ic;
    private ViewGroup viewPoints;
    /**
     * Takes one of "offline", "noDevice", "sos", "disarm", "home" or "arm", which updateHomeIndex
     * and onClick compare as literal strings.
     */
    private String aw1Status = "offline";
    /**
     * Element 0 is the selected hub id when it is an IP116 device and an empty-string placeholder
     * otherwise, followed by every IP116 id in accountsList; the list and its size are handed to
     * the pager together.
     */
    private ArrayList<String> ip116DevicesList = new ArrayList<String>();
    /**
     * Set through statPlay; while it is true, the device-list and page events skip rebuilding the
     * pager.
     */
    private boolean isPlay = false;
    /**
     * Set to true when the hub is offline or has no account, so that mode-button clicks return
     * before sending anything.
     */
    private boolean isCheck = false;
    private boolean isStarted = false;
    /**
     * Holds "-1" as the "nothing applied yet" marker, so the first real privacy mode always passes
     * the equality check in updateViewDevice.
     */
    private String last_priv_mode="-1";
    /**
     * Created on the first tap of the right title icon and reused afterwards; the history and
     * settings branches dismiss it.
     */
    private PopupWindow popupWindow;
    private ImageButton actionRightEdit, actionBack;
    private View contxtView;
    private TextView titleName,menuLeftName;
    private RelativeLayout mTitlt_rl;
    private ImageView history_iv, setting_iv;
    /**
     * Snapshot of the cached firmware version; once it is non-empty, later "1001" replies no
     * longer start a firmware check.
     */
    private String systemInfo;
    /**
     * The single dialog slot shared by the three dialog builders, each of which dismisses the
     * current dialog before creating a new one.
     */
    private Dialog build;
    /**
     * Set to "1" by the server reply to force an update; every mode button and the menu icon then
     * open the update dialog instead of acting.
     */
    String forceUpdate = "0";
    /**
     * Download address and version string taken from the latest firmware reply; they keep their
     * old values when a reply lacks the key.
     */
    private String latest_url;
    String latestFw = null;
    /**
     * The installed version as read from the cache, with "-debug" removed, and also sent as part
     * of the firmware query.
     */
    private String current_Fw;
    /**
     * Hub id captured when a "1001" reply arrives; the update dialogs use it to look up
     * "power_type".
     */
    private String mGid;
    /**
     * The installed version without its "v" prefix, used as the right-hand side of the version
     * comparison.
     */
    private String Current;
    /**
     * The shutter-sound player, prepared once in initSnapSound, played by Capture and freed in
     * releaseMedia.
     */
    private MediaPlayer mediaPlayer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration check prevents a second registration if onCreate runs again on the same
        // instance; events keep arriving while the fragment is stopped, until onDestroy.
        if(!EventBusFactory.getInstance().isRegistered(this)){
            EventBusFactory.getInstance().register(this);
        }

        // Runs here because it needs the attached activity for the audio service and the raw
        // resource.
        initSnapSound();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the result is kept in the field that
        // initView and the pager both read.
        view = inflater.inflate(R.layout.aw1_main_fragment, null);
        gid = mApp.getCache().getAW1Gid();
        initView();
        initActionTitle();     
        showActionTitle();
        // May replace this screen straight away with the authorisation or device-list fragment
        // when the account's share state requires it.
        updateTime();
        return view;
    }

    /*** title   */
    private void initActionTitle() {         
        // These views belong to the activity's title bar rather than this fragment's layout, so
        // the colours, icons and listeners set here stay in place until another screen changes
        // them.
        RelativeLayout center = (RelativeLayout) getActivity().findViewById(R.id.action_center2);
        center.setVisibility(View.VISIBLE);
        LinearLayout center1=(LinearLayout) getActivity().findViewById(R.id.title_conent1);
        center1.setVisibility(View.GONE);

        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.aw1_main_bg));
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        titleName = (TextView)getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.app_name);
        actionBack.setImageResource(R.drawable.aw1_h_menu);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setVisibility(View.VISIBLE);
        actionRightEdit.setImageResource(R.drawable.aw1_h_nav);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionRightEdit.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setOnClickListener(this);
        actionBack.setOnClickListener(this);
        ImageButton menuAndback1=(ImageButton) getActivity().findViewById(R.id.action_right_left2_image);
        menuAndback1.setVisibility(View.GONE);

    }

    public void onEventMainThread(UpdateTimeEvent evt){
        updateTime();
    }
    /**
     * Acts only on shared accounts (auth 2). When the date check fails and the app-wide flag is
     * clear it opens the authorisation screen; when the check passes and the flag is set it opens
     * the device list. For example, auth 2 with a failed check and a false flag leads to
     * startAw1AuthFragment.
     */
    private void updateTime(){
        String tempGid=mApp.getCache().getAW1Gid();
        Account account = MainApplication.AccountManager.getAccount(tempGid);
        if (account != null && account.getAuth()==2) {
            if (!DateUtils.myChecAuthDate(account)){
                if(!MainApplication.isAW1Auth){
                    startAw1AuthFragment();
                }
            }else{
                if(MainApplication.isAW1Auth){
                    startDevicesListFragment();
                }
            }
        }
    }

    /**
     * 初始化基本组建
     */
    private void initView() {
        // contxtView is the content of the title-bar popup menu, holding the history and settings
        // icons that also report to onClick.
        contxtView = LayoutInflater.from(this.getActivity()).inflate(R.layout.aw1_home_title_menu, null);
        history_iv = (ImageView) contxtView.findViewById(R.id.history_iv);
        history_iv.setOnClickListener(this);
        setting_iv = (ImageView) contxtView.findViewById(R.id.setting_iv);
        setting_iv.setOnClickListener(this);

        ftm = getActivity().getSupportFragmentManager();
        // A transaction is opened here, and each later navigation from this fragment begins a
        // fresh one in ft before committing it.
        ft =ftm.beginTransaction();

        sos_rl = (RelativeLayout)view.findViewById(R.id.aw1_h_sos);
        sos_ic = (ImageView) view.findViewById(R.id.aw1_h_sos_icon);
        disarm_rl = (RelativeLayout)view.findViewById(R.id.aw1_h_disarm);
        disarm_ic = (TextView) view.findViewById(R.id.aw1_h_disarm_icon);
        home_rl = (RelativeLayout)view.findViewById(R.id.aw1_h_home);
        home_ic = (TextView) view.findViewById(R.id.aw1_h_home_icon);
        arm_rl = (RelativeLayout)view.findViewById(R.id.aw1_h_arm);
        arm_ic = (TextView)view.findViewById(R.id.aw1_h_arm_icon);
        sos_rl.setOnClickListener(this);
        disarm_rl.setOnClickListener(this);
        home_rl.setOnClickListener(this);
        arm_rl.setOnClickListener(this);

        viewPoints= (ViewGroup) view.findViewById(R.id.viewPoints);

        // Puts a single empty-string page in place so the pager has its first, status page before
        // updateViewHsensor adds any cameras.
        ip116DevicesList.clear();
        ip116DevicesList.add("");

        sensorCtl = new Aw1HomeSensors(mApp, getActivity(), this , view, viewPoints, ip116DevicesList, ip116DevicesList.size());
        // The cached values may be null before any reply has arrived; with the hub online and all
        // three null, no mode branch matches and the buttons keep their previous look.
        onUpdateView(mApp.getMemoryCache().get(gid + "mode"), mApp.getMemoryCache().get(gid + "sos_status"), mApp.getMemoryCache().get(gid + "alarm_status"));   
    }

    /**
     *Response message from the device
     */
    public void onEventMainThread(ResponseMessageEvent evt) {
        // Filters by substring, so any raw message containing "1001" anywhere is treated as a
        // status reply.
        if(evt.getMsg().contains("1001")){
            try {
                // The "msg" field is itself a JSON string and has to be parsed a second time; a
                // missing key throws, and the view is then left unchanged.
                String msg = new JSONObject(evt.getMsg()).getString("msg");
                onUpdateView(new JSONObject(msg).getString("mode"),new JSONObject(msg).getString("sos_status"),new JSONObject(msg).getString("alarm_status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mGid = mApp.getCache().getAW1Gid();
            // The check repeats on later replies until the cache holds a non-empty "fw_ver".
            if(systemInfo == null || systemInfo.length() == 0){
                systemInfo = mMemoryCache.get(mGid + "fw_ver");
                if(mGid != null && mGid.length() != 0){
                    Account account = MainApplication.AccountManager.getAccount(mGid);
                    // Only owned accounts (auth other than 2) look for firmware updates; shared
                    // accounts skip the check.
                    if (account != null&& account.getAuth()!=2) {
                        getDeviceLates(mGid);
                    }
                }
            }
        }

    }

    /**
     *Home page icon on the picture
     *
     * @param mode ; 
     */
    public void onUpdateView(String mode,String sos_status,String alarm) {
        // The account is looked up again on each call, so online state changes take effect on the
        // next status reply or resume.
        String tempGid=mApp.getCache().getAW1Gid();
        Account account = acMger.getAccount(tempGid);
        if(null != account) {
            // Only an online value of exactly 1 enables the buttons; any other value takes the
            // offline branch below.
            if(account.getOnline() == 1){
                sos_rl.setClickable(true);
                disarm_rl.setClickable(true);
                home_rl.setClickable(true);
                arm_rl.setClickable(true);
                isCheck = false;
                if(alarm!=null&&alarm.equals("1")){
                    alarmStatus="1";
                }else{
                    alarmStatus="0";
                }
                // SOS takes priority over the mode. For example, sos_status "1" with mode "arm"
                // gives index 4 and "sos"; an unknown or null mode leaves index and aw1Status as
                // they were.
                if(sos_status!=null&&sos_status.equals("1")){
                    index = 4;
                    setButtonBack(index);
                    aw1Status = "sos";
                }else if(mode != null&&mode.equals("disarm")){
                    index = 1;
                    setButtonBack(index);
                    aw1Status = "disarm";
                }else if(mode != null&&mode.equals("home")){
                    index = 2;
                    setButtonBack(index);
                    aw1Status = "home";
                }else if(mode != null&&mode.equals("arm")){
                    index = 3;
                    setButtonBack(index);
                    aw1Status = "arm";
                }
            }else{
                // Offline and no-account both dim all four buttons through index 0; they differ
                // only in the aw1Status text that updateHomeIndex shows.
                isCheck = true;
                index = 0;
                sos_rl.setClickable(false);
                disarm_rl.setClickable(false);
                home_rl.setClickable(false);
                arm_rl.setClickable(false);
                setButtonBack(index);
                aw1Status = "offline";
            }
        }else {
            isCheck = true;
            index = 0;
            sos_rl.setClickable(false);
            disarm_rl.setClickable(false);
            home_rl.setClickable(false);
            arm_rl.setClickable(false);
            setButtonBack(index);
            aw1Status = "noDevice";
        }
        // A null argument makes updateHomeIndex find page 0 in the pager by itself.
        updateHomeIndex(null);

    }
    
    /**
     * Draws the status page from aw1Status and alarmStatus. It returns without drawing when page 0
     * has not been created yet, in which case the next call draws it.
     */
    public void updateHomeIndex(View view){
        if(view==null&&sensorCtl!=null){
            view = sensorCtl.mJazzy.findViewFromObject(0);
        }
        if(null==view){
            return;
        }

        ImageView        center_icon=(ImageView)view.findViewById(R.id.center_icon);
        TextView            dev_offline=(TextView)view.findViewById(R.id.dev_offline);
        ProgressBar        sos_psBar=(ProgressBar)view.findViewById(R.id.sos_psBar);

        // The offline label first follows the upload dialog's flag; each status branch below then
        // overrides it.
        if(SelnevikDialog.showUploading.boolTishi){  
            dev_offline.setVisibility(View.GONE);
        }else{
            dev_offline.setVisibility(View.VISIBLE);
        }

        // Each known mode closes the upload dialog, hides the label and progress bar, and shows
        // the matching mode icon.
        if(aw1Status != null && aw1Status.equals("disarm")){
            SelnevikDialog.showUploading.close();
            dev_offline.setVisibility(View.GONE);
            sos_psBar.setVisibility(View.GONE);
            center_icon.setVisibility(View.VISIBLE);
            center_icon.setImageResource( R.drawable.selnevik_status_disarm);
        } else if(aw1Status != null && aw1Status.equals("home")){
            SelnevikDialog.showUploading.close();
            dev_offline.setVisibility(View.GONE);
            sos_psBar.setVisibility(View.GONE);
            center_icon.setVisibility(View.VISIBLE);
            center_icon.setImageResource( R.drawable.selnevik_status_home);
        } else if(aw1Status != null && aw1Status.equals("arm")){
            SelnevikDialog.showUploading.close();
            dev_offline.setVisibility(View.GONE);
            sos_psBar.setVisibility(View.GONE);
            center_icon.setVisibility(View.VISIBLE);
            center_icon.setImageResource( R.drawable.selnevik_status_arm);
        } else if(aw1Status != null && aw1Status.equals("sos")){
            // SOS shows the spinning progress bar instead of an icon.
            SelnevikDialog.showUploading.close();
            dev_offline.setVisibility(View.GONE);
            sos_psBar.setVisibility(View.VISIBLE);
            center_icon.setVisibility(View.GONE);
        } else if(aw1Status != null && aw1Status.equals("noDevice")){
            dev_offline.setVisibility(View.VISIBLE);
            dev_offline.setText(getResources().getString(R.string.selnevik_no_device));
            center_icon.setVisibility(View.GONE);
            actionRightEdit.setVisibility(View.GONE);
        } else {
            // Reached for "offline" and for any unexpected status value.
            dev_offline.setVisibility(View.VISIBLE);
            dev_offline.setText(getResources().getString(R.string.selnevik_main_device_list_offline));
            center_icon.setVisibility(View.GONE);
        }
            // Runs after the branch above, so an active alarm hides the label and icon even when
            // the mode is disarm, home or arm.
            if(alarmStatus!=null&&alarmStatus.equals("1")){
                dev_offline.setVisibility(View.GONE);
                sos_psBar.setVisibility(View.VISIBLE);
                center_icon.setVisibility(View.GONE);
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the marker makes the next IP116 reply apply its privacy mode again, even if
        // the value has not changed.
        last_priv_mode="-1";
        //*************set title**********
        //title name
        Account account = mApp.getAW1Account();
        // The nickname wins; without one, the title falls back to the device type, and it keeps
        // its previous text for any other type.
        if(null != account) {
            String name = account.getNickName();
            if(null != name && name.length() != 0) {	//set device name
                titleName.setText(name);
            } else {
                if(SystemUtility.isOV2Device(gid)) {
                    titleName.setText(getString(R.string.selnevik_ov2));
                } else if(SystemUtility.isIP116Device(gid)) {
                    titleName.setText(getString(R.string.selnevik_ip116));
                }
            }
        }

        actionRightEdit.setVisibility(View.VISIBLE);
        setTouchModeAboveNone();    
        onUpdateView(mApp.getMemoryCache().get(gid+"mode"), mApp.getMemoryCache().get(gid+"sos_status"), mApp.getMemoryCache().get(gid+"alarm_status"));
        // The app-wide flag limits the 3000 ms quiet loading indicator to the first resume while
        // the flag is false.
        if(!MainApplication.mAuthDeviceLoading){
            SelnevikDialog.showUploading.showNoDialog(3000);
            MainApplication.mAuthDeviceLoading=true;
        }
        if(sensorCtl!=null){
            sensorCtl.initLastPrivMode();
        }

        // Rebuilds the pager pages and then redraws the status page from the cache.
        updateViewHsensor();
    }

    /**
     * For example, a non-IP116 hub with two IP116 cameras in accountsList gives the list ["",
     * cam1, cam2] and a size of 3.
     */
    public void updateViewHsensor(){
        ip116DevicesList.clear();
        // This local copy shadows the field, so the cache reads at the end of the method use the
        // freshly selected hub.
        String gid = mApp.getCache().getAW1Gid();
        if(gid != null && gid.length() > 0) {
            if (SystemUtility.isIP116Device(gid)) {
                ip116DevicesList.add(mApp.getCache().getAW1Gid());
            } else {
                // The empty string keeps a place for the status page when the selected hub is not
                // a camera.
                ip116DevicesList.add("");
            }
            String name = null;
            Account account = mApp.getAW1Account();
            if (null != account) {
                name = account.getNickName();
            }
            if (null != name && name.length() != 0) {	//set device name
                titleName.setText(name);
            } else {
                if (SystemUtility.isOV2Device(gid)) {
                    titleName.setText(getString(R.string.selnevik_ov2));
                } else if (SystemUtility.isIP116Device(gid)) {
                    titleName.setText(getString(R.string.selnevik_ip116));
                }
            }
        }else{
            // With no selected hub, the title defaults to the OV2 name and the status page is
            // still kept.
            titleName.setText(getString(R.string.selnevik_ov2));
            ip116DevicesList.add("");
        }

        // Every IP116 account is appended, whichever hub is currently selected.
        for(int i = 0;i<accountsList.size();i++){
            if(SystemUtility.isIP116Device(accountsList.get(i).getGid()))
            ip116DevicesList.add(accountsList.get(i).getGid());
        }
        // The pager is created only once; later calls pass the new list and size to it.
        if(sensorCtl == null){
            sensorCtl = new Aw1HomeSensors(mApp, getActivity(), this , view, viewPoints, ip116DevicesList, ip116DevicesList.size());
        }else{
            sensorCtl.updateHomeSensors(ip116DevicesList, ip116DevicesList.size());
        }

        onUpdateView(mApp.getMemoryCache().get(gid+"mode"), mApp.getMemoryCache().get(gid+"sos_status"), mApp.getMemoryCache().get(gid+"alarm_status"));

    }

    public void onEventMainThread(SelectDeviceEvent evt) {
        updateTime();
        // Switching device reruns the share-date check first, then rebuilds the pages unless a
        // stream is playing.
        if(!isPlay){
            updateViewHsensor();
        }

    }

    public void onEventMainThread(DeviceListEvent evt) {
        if(!isPlay){
            updateViewHsensor();
        }
    }

    public void onEventMainThread(ViewUpdatePageEvent evt) {
        if(!isPlay){
            updateViewHsensor();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    public void onEvent(EventMessage evt) {

    }
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;
    /**
     * Turns buffering signals into pager calls; delayed messages let a pending "show" be
     * cancelled.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Returns when the pager is not built yet, which also drops any pending buffering
            // signals.
            if(sensorCtl == null)return ;

            switch (msg.what) {
                case SHOW_BUFFERING:
                    sensorCtl.showBuffing();
                    break;
                case HIDE_BUFFERING:
                    sensorCtl.hideBuffing();
                    break;
                default:
                    break;
            }
        }
    };
    
    public void onEventMainThread(PlayerEvent event) {
        int buffering = event.getBuffering();
        // A buffering value of 0 cancels a pending show and hides at once, so buffering shorter
        // than 5000 ms never shows the indicator; values other than 0 and 1 are ignored.
        if (buffering == 0) {
            handler.removeMessages(SHOW_BUFFERING);         
            handler.sendEmptyMessage(HIDE_BUFFERING);
        } else if (buffering == 1) {
            /** show buffering after a delay */
            handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
        }
    }

    public void onEventMainThread(VideoSizeEvent evt) {
        evt.getH();
        evt.getW();
        int tranW = evt.getTranW();
        int tranH = evt.getTranH();

        // Only the transformed width and height are passed on, and the pager uses them to size its
        // recording view.
        sensorCtl.setAViewRecord(tranW, tranH);
    }
        
    /**
     * Highlights only the button whose index matches and dims the others to alpha 0.5; index 0
     * dims all four. SOS and arm share the same highlight drawable.
     */
    private void setButtonBack(int index){
        // The drawables come from the activity's resources, so nothing is done while the fragment
        // is detached.
        if(getActivity()==null)return;
        if(index == 4){
            sos_rl.setBackgroundResource(R.drawable.aw1_home_btn_2);
            sos_ic.setAlpha(1.0f);
        }else{
            sos_rl.setBackground(getActivity().getResources().getDrawable(R.drawable.aw1_home_btn_1));
            sos_ic.setAlpha(0.5f);          
        }
        if(index == 1){
            disarm_rl.setBackgroundResource(R.drawable.aw1_home_btn_3);
            disarm_ic.setAlpha(1.0f);
        }else{
            disarm_rl.setBackground(getActivity().getResources().getDrawable(R.drawable.aw1_home_btn_1));
            disarm_ic.setAlpha(0.5f);
        }
        if(index == 2){
            home_rl.setBackgroundResource(R.drawable.aw1_home_btn_4);
            home_ic.setAlpha(1.0f);
        }else{
            home_rl.setBackground(getActivity().getResources().getDrawable(R.drawable.aw1_home_btn_1));
            home_ic.setAlpha(0.5f);
        }
        if(index == 3){
            arm_rl.setBackgroundResource(R.drawable.aw1_home_btn_2);
            arm_ic.setAlpha(1.0f);
        }else{
            arm_rl.setBackground(getActivity().getResources().getDrawable(R.drawable.aw1_home_btn_1));
            arm_ic.setAlpha(0.5f);
        }
    }
    @Override
    public void onClick(View v)
    {
        // The menu icon, the four mode buttons and the two popup icons all route through this
        // single switch on the view id.
        switch (v.getId())
        {
            case R.id.action_menuAndback:
                // Jumps the pager back to the status page before toggling.
                sensorCtl.setCurrentItem(0);
                onlyShowToggle();
                break;
            case R.id.action_right_right_image://menu
            // A pending forced update makes this control open the update dialog instead of its
            // normal action.
            if(forceUpdate!=null&&forceUpdate.equals("1")){
                upDateFw(latestFw,latest_url);
            }else{
                if (null == popupWindow)
                {
                    // The fourth argument makes the popup focusable, so it takes key and touch
                    // focus while it is open.
                    popupWindow = new PopupWindow(contxtView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
                    popupWindow.setTouchable(true);
                }
                // Returning false lets each touch pass to the popup's normal handling.
                popupWindow.setTouchInterceptor(new OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        return false;
                    }
                });
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
                // The popup drops below the right title icon, shifted 40 px to the left.
                popupWindow.showAsDropDown(actionRightEdit,-40,0);
            }
            break;
            case R.id.aw1_h_sos:
                if(forceUpdate!=null&&forceUpdate.equals("1")){
                    upDateFw(latestFw,latest_url);
                }else{
                    // Offline and no-device states stop here, before any command is sent.
                    if(isCheck)return;
                    sendSetSos(1);
                 }
                break;
            case R.id.aw1_h_disarm:
                if(forceUpdate!=null&&forceUpdate.equals("1")){
                    upDateFw(latestFw,latest_url);
                }else{
                    if(isCheck)return;
                    // Sends the mode name together with the current time cast to int and the
                    // device's time zone.
                    sendSetDevice("disarm", (int) System.currentTimeMillis(), DateUtils.getCurrentTimeZone());
                }
                break;
            case R.id.aw1_h_home:
                if(forceUpdate!=null&&forceUpdate.equals("1")){
                    upDateFw(latestFw,latest_url);
                }else{
                    if(isCheck)return;
                    sendSetDevice("home", (int) System.currentTimeMillis(), DateUtils.getCurrentTimeZone());
                }
                break;
            case R.id.aw1_h_arm:
                if(forceUpdate!=null&&forceUpdate.equals("1")){
                    upDateFw(latestFw,latest_url);
                }else{
                    if(isCheck)return;
                    sendSetDevice("arm", (int) System.currentTimeMillis(), DateUtils.getCurrentTimeZone());
                }
                break;
            case R.id.history_iv://history
            	// Only the "offline" state blocks the history screen, and the popup is closed
            	// before returning.
            	if(aw1Status.equals("offline")){
                    ToastUtil.showToast(R.string.selnevik_main_device_list_offline);
                    popupWindow.dismiss();
                    return;
                }
                setTouchModeAboveNone();
                // Replaces the shared content frame and adds to the back stack, so Back returns to
                // this screen.
                Fragment fragment1 = new AW1RecordsFragment();
                ft = ftm.beginTransaction();
                ft.replace(R.id.content_frame, fragment1);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                popupWindow.dismiss();
                break;
            case R.id.setting_iv://setting
                setTouchModeAboveNone();
                Fragment fragment = null;
                Account account1 = MainApplication.AccountManager.getAccount(mApp.getCache().getAW1Gid());
                if (account1 == null) {
                    return;
                }
                // Because && binds tighter than ||, shared accounts and offline hubs both get the
                // shared settings screen, and owners of online hubs get the full one.
                if(account1!=null&&account1.getAuth() == 2||aw1Status.equals("offline")){//share; offline
                    fragment = new Aw1SettingSharedFragment();
                }else{
                    fragment = new AW1SettingFragment();
                }
                ft = ftm.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                popupWindow.dismiss();
                break;
        }
    }
    @Override
    public boolean onBack() {
        // Back on the home screen sends the whole task to the background instead of popping a
        // fragment.
        getActivity().moveTaskToBack(true);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog, clears the playing flag, returns to page 0 and stops
        // playback, so the user comes back to the status page.
        SelnevikDialog.showUploading.close();
        isPlay = false;
        sensorCtl.setCurrentItem(0);
        sensorCtl.stopPlay();
        isStarted = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate; events are still delivered
        // while the fragment is only stopped.
        EventBusFactory.getInstance().unregister(this);
        // Frees the shutter-sound player created in onCreate.
        releaseMedia();
    }

    /**
     * Updates isPlay, which the device-list and page events check before rebuilding the pager.
     */
    public void statPlay(boolean flag) {
        isPlay = flag;
    }

    public void onEventMainThread(ResponseMessageIP116Event evt) {
        updateViewDevice();
    }

    private void updateViewDevice(){
        // Reads the IP116 id from the cache, not the selected hub id, to look up the privacy
        // values.
        String dev_gid = MainApplication.mApp.getCache().getIP116DeviceId();
        String priv_mode = null;
        String date_format = null;
        String priv_on_sec = null;

        priv_mode = mMemoryCache.get(dev_gid + "priv_mode");
        // An unchanged value returns early; a null value fails this check and is then stopped by
        // the next line.
        if(last_priv_mode.equals(priv_mode))return;
        LOG.i("priv_mode=="+priv_mode);
        if(priv_mode == null || sensorCtl == null)return;
        last_priv_mode = priv_mode;
        last_priv_mode = priv_mode;
        // The date format and privacy timer are read from the same device keys and applied
        // together with the mode.
        date_format = mApp.getMemoryCache().get(dev_gid+ "date_format");
        priv_on_sec = mApp.getMemoryCache().get(dev_gid + "priv_on_sec");
        sensorCtl.setPrivMode(priv_mode,date_format,priv_on_sec);

    }

    /**
     * Returns at once when gid is null. Otherwise it builds an action message carrying "priv_mode"
     * and the requested state, addressed with the account's client id, and sends it over chat.
     */
    public void sendSetPrivMode(String gid, int priv_mode){
        if(gid == null)return;
        Account account = MainApplication.AccountManager.getAccount(gid);
        String clientId = account.getClientId();

        Bundle b = new Bundle();
        b.putString("action", "priv_mode");
        b.putInt("state", priv_mode);
        String msg3 =
                BcpMessage.buildActionMessage_H(clientId, gid, b);
        doSendChat(gid, msg3);

    }

    public void onCapture() {
        Capture();
    }
    
    /**
     * Plays the prepared shutter sound; when preparation failed the player is null and nothing
     * plays.
     */
    public void Capture() {
        if (null != mediaPlayer) {
            mediaPlayer.start();
        }
    }
    
        public void initSnapSound() {
        // Returns silently when the fragment is detached, leaving the player null.
        if(getActivity()==null)return;
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Reads the raw sound from inside the package by its offset and length, and closes the
            // descriptor once it has been set on the player.
            AssetFileDescriptor file = getActivity().getResources().openRawResourceFd(R.raw.camera);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.0f, 0.6f);
                // Prepares synchronously, so the first Capture can play without waiting.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // An IOException discards the player, so Capture becomes a no-op.
                mediaPlayer = null;
            }
        }
    }
        
    /**
     * Stops and releases the player, then clears the field so a later release does nothing.
     */
    public void releaseMedia(){
        if(null != mediaPlayer){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Device upgrade
     *
     * @param gid
     */
    private void getDeviceLates(final String gid){
        // Strips the installed version. For example, "v1.2.3-debug" becomes "v1.2.3" and then
        // "1.2.3". A value of "FAIL" or an empty value leaves Current as it was, and a null
        // Current compares as version 0.
        current_Fw = mApp.getMemoryCache().get(mGid + "fw_ver");
        if (current_Fw != null&& !current_Fw.equalsIgnoreCase("FAIL") && current_Fw.length() != 0) {
            current_Fw = current_Fw.replaceAll("-debug", "").trim();
            Current = current_Fw.replaceAll("v", "").trim();
        }
        //Fw latest version
        getLatestfw(gid);

    }
    /**
     * Builds the query address from the hub id and the installed version, and sends an HTTPS GET
     * through the app's socket factory.
     */
    public void getLatestfw(final String gid) {
        String requestUrl="";
        requestUrl=SystemUtility.getfwInfo(gid, current_Fw);

        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        mHttpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        mHttpClient.get(requestUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response's "mcuFW" value is itself a JSON string, which is parsed again to
                // read the fwVer, forceUpdate and url keys.
                String msg = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(msg);
                    String fw = json.getString("mcuFW");
                    JSONObject jsonfw = new JSONObject(fw);
                    Iterator iterator = jsonfw.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        if (key.equals("fwVer")) {
                            latestFw = jsonfw.getString(key);
                        } else if (key.equals("summary")) {
                            jsonfw.getString(key);
                        } else if (key.equals("forceUpdate")) {
                            forceUpdate = jsonfw.getString(key);
                        } else if (key.equals("url")) {
                            latest_url = jsonfw.getString(key);
                        }
                    }
                    // A comparison result above 0 means the server's version is newer than the
                    // installed one.
                    int Version = 0;
                    int lates = 0;
                    String Latest = null;
                    // Only versions that contain a dot are compared, part by part on their digits.
                    // For example, a latest "v1.2.4" beats an installed 1.2.3 and triggers a
                    // prompt. A latest without a dot never prompts.
                    if (latestFw != null && latestFw.contains(".")) {
                        Latest = latestFw;
                        Latest = Latest.replaceAll("v", "").trim();
                        lates = (int) SystemUtility.compareVersion(Latest, Current);
                    }

                    if (Latest != null &&lates > Version) {
                            // A forced update opens the update dialog at once. Otherwise the
                            // optional prompt is shown once per hub id per app run, tracked in the
                            // shared update list.
                            if(forceUpdate.equals("1")){
                                upDateFw(latestFw, latest_url);
                            }else {
                                if (!MainApplication.mAuthDeviceUpdateList.contains(gid)) {
                                    ShowUpdateDevice();
                                    MainApplication.mAuthDeviceUpdateList.add(gid);
                                }
                            }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Builds the update dialog after closing the popup and any earlier dialog; OK checks the power
     * source before starting.
     */
    private void upDateFw(String latestFw,final String latest_url) {
        if(popupWindow!=null) {
            popupWindow.dismiss();
        }
        if(build!=null){
            build.dismiss();
        }

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_formatsd_dialog);
        // Touches outside the dialog do not close it, so the user has to choose a button.
        build.setCanceledOnTouchOutside(false);
        Button custom_dialog_cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        final Button custom_dialog_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
            custom_dialog_ok.setText(R.string.selnevik_update);
            custom_dialog_cancel.setText(R.string.selnevik_cancel);
            prv_warning.setText(R.string.selnevik_reminder);
            dialog_tv.setText(R.string.selnevik_main_update);
            custom_dialog_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    build.dismiss();

                }

            });
            custom_dialog_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing or empty power type counts as "ac", so the update starts when the
                    // value is unknown.
                    String power_type = mApp.getMemoryCache().get(mGid + "power_type");
                    if(power_type == null || power_type.length() == 0){
                        power_type = "ac";
                    }
                    if(power_type != null && power_type.equals("ac")){
                    Fragment fragment = new Aw1sUpdateProgressFragment();
                    ft = ftm.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                    // Opens the progress screen first and then sends the upgrade command with the
                    // download address.
                    sendGetAW1fw_up(1,latest_url);
                        build.dismiss();
                    }else {
                        // A power type other than "ac" swaps this dialog for the prompt asking to
                        // connect power.
                        connectedPword();
                    }
                }
            });
    }
    /**
     * Asks the user to connect power and replaces any open dialog. Unlike the other two dialogs, a
     * missing power type is not treated as "ac" here.
     */
    private void connectedPword() {
        if(build!=null){
            build.dismiss();
        }

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_formatsd_dialog);
        build.setCanceledOnTouchOutside(false);
        Button custom_dialog_cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        final Button custom_dialog_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
        custom_dialog_ok.setText(getString(R.string.selnevik_connected));
        custom_dialog_cancel.setText(getString(R.string.selnevik_cancel));
        prv_warning.setText(getString(R.string.selnevik_reminder));
        dialog_tv.setText(getString(R.string.selnevik_main_update_power));
        custom_dialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

            }

        });
        custom_dialog_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String power_type = mApp.getMemoryCache().get(mGid + "power_type");
                // Only a cached "ac" value proceeds; any other value, including none, shows this
                // prompt again.
                if(power_type != null && power_type.equals("ac")){
                    Fragment fragment = new Aw1sUpdateProgressFragment();
                    ft = ftm.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                    sendGetAW1fw_up(1,latest_url);
                    build.dismiss();
                }else {
                    connectedPword();
                }
            }
        });
    }
    /**
     * Shows the optional update prompt with its own layout; the OK flow is the same as in
     * upDateFw, including the "ac" default.
     */
    private void ShowUpdateDevice(){
        if(popupWindow!=null) {
            popupWindow.dismiss();
        }
        if(build!=null){
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This layout sets no texts from code, so its wording comes only from the layout itself.
        window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);
        Button custom_dialog_cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        final Button custom_dialog_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
         custom_dialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }

        });
        custom_dialog_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String power_type = mApp.getMemoryCache().get(mGid + "power_type");
                if(power_type == null || power_type.length() == 0){
                    power_type = "ac";
                }
                if(power_type != null && power_type.equals("ac")){
                    Fragment fragment = new Aw1sUpdateProgressFragment();
                    ft = ftm.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                    // Sends the upgrade with the address kept from the last firmware reply.
                    sendGetAW1fw_up(1,latest_url);
                    build.dismiss();
                }else {
                    connectedPword();
                }
            }
        });
    }
}
