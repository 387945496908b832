/*
 * Runs the "others" settings screen for one device: a test-mode dialog, a link to network
 * diagnostics, and a firmware update entry. When the view is built, it reads the device's firmware
 * version from the memory cache and fetches the latest firmware info over HTTPS. If the server
 * version is newer, it shows an update marker and unlocks the update row. Device replies arrive as
 * JSON through the event bus, which is registered in onCreate and unregistered in onDestroy; cmd
 * 1010 fills the open test-mode dialog with the reporting sensor's name and signal strength.
 */
package com.selnevik.aw1fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own setting rows and for the title bar's back button through the single
 * onClick switch.
 */
public class Aw1SettingOthersFragment extends SelnevikBaseFragment implements
        OnClickListener {
    private FragmentManager fm;
    /**
     * This transaction is begun in onCreateView, and the update dialogs commit it. switchFragments
     * overwrites it with a fresh transaction.
     */
    private FragmentTransaction ft;
    /**
     * The download address from the url key of the firmware response. It stays null until that
     * response has been parsed.
     */
    protected String latest_url;
    /**
     * Gates the firmware row. It stays false until the firmware response reports a version newer
     * than current_Fw.
     */
    private boolean isUpgrade = false;
    private String fw_url;
    private Dialog mTestModeDialog;
    private TextView updateFlag_tv;
    /**
     * Static, so one timeout task is shared by every instance of this fragment. Both closeDialog
     * and the task's own onPostExecute cancel it.
     */
    public static AsyncTask<Void, Void, Void> thread;
    private LinearLayout mTestPreLL;
    private LinearLayout mTestLL;
    private TextView mSensorText;
    private ImageView mSingleImage;
    protected String latest_Fw;
    private TextView versionText;
    /**
     * The installed version. initView sets it, with a fallback, before getLatestfw runs, because
     * it is also part of the firmware query URL.
     */
    private String current_Fw;
    private String currentGid;
    private Dialog mUpdateDialog;
    private TextView buildContent;
    private TextView buildtitle;
    private View buildProgessBer;
    private View resultImage;
    private Button buildButton;
    /**
     * The update confirmation, the power reminder and the progress dialog all share this one
     * field, so only the most recently shown of them can be dismissed through it.
     */
    private Dialog build;
    private View mUpdateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The transaction begun here stays unused until an update dialog confirms and commits it.
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        View view = inflater.inflate(
                R.layout.aw1_fragment_setting_others, null);
        initView(view);
        showActionTitle();
        initActionTitle();
        // Resetting here does not undo a result, because the request started in initView answers
        // asynchronously and only then can set the flag to true.
        isUpgrade = false;
        return view;
    }

    private void initActionTitle() {
        RelativeLayout action_title_background = (RelativeLayout) getActivity()
                .findViewById(R.id.action_title_background);
        action_title_background.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        ImageButton menu = (ImageButton) getActivity().findViewById(
                R.id.action_menuAndback);
        ImageButton right = (ImageButton) getActivity().findViewById(
                R.id.action_right_right_image);
        TextView title = (TextView) getActivity().findViewById(
                R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(R.string.selnevik_others);
        menu.setImageResource(R.drawable.smanso_ic_back);
        menu.setColorFilter(getResources().getColor(R.color.white));
        right.setVisibility(View.GONE);
        menu.setOnClickListener(this);
    }

    private void initView(View convertView) {
        RelativeLayout test_mode = (RelativeLayout) convertView
                .findViewById(R.id.rl_test_mode);
        test_mode.setOnClickListener(this);
        mUpdateView = LayoutInflater.from(getActivity()).inflate(
                R.layout.aw1s_dialog_format, null);
        RelativeLayout network_diagnostics = (RelativeLayout) convertView
                .findViewById(R.id.rl_network_dia);
        network_diagnostics.setOnClickListener(this);
        RelativeLayout update = (RelativeLayout) convertView
                .findViewById(R.id.rl_firmware_update);
        update.setOnClickListener(this);
        updateFlag_tv = (TextView) convertView.findViewById(R.id.text_update_flag);
        updateFlag_tv.setVisibility(View.GONE);
        versionText = (TextView) convertView.findViewById(R.id.text_version); 
        // The cache key is the gid with "fw_ver" appended, so gid "A1" reads "A1fw_ver".
        currentGid = getCache().getAW1Gid();
        current_Fw = mMemoryCache.get(currentGid + "fw_ver");
        // Both a missing and an empty cached version fall back to "v0.01.0". TextUtils.equals
        // tolerates null, so the order of the two checks does not matter.
        if (TextUtils.equals(current_Fw, "") || current_Fw == null) {
            current_Fw = "v0.01.0";
        }
        // Must come after current_Fw is settled, because the query URL is built from it.
        getLatestfw();
        versionText.setText(current_Fw);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_test_mode:
                // While alarm_status is "1", a tap on test mode is ignored and no dialog opens.
                // Any other value, or no value, lets it proceed.
                String alarm_status = mApp.getMemoryCache().get(currentGid + "alarm_status");
                if (alarm_status != null && alarm_status.equals("1")) {
                    return;
                }
                showTestModeDialog();
                sendSetAW1Testmod(1);
                // The literal 1 equals TIME_OUT. After 10 * 60 * 1000 = 600,000 ms the handler
                // closes the dialog unless a dialog button or onStop removed the message first.
                handler.sendEmptyMessageDelayed(1, 10 * 60 * 1000);
                break;
            case R.id.rl_network_dia:
                switchFragments(new Aw1SettingNetworkFragment());
                break;
            case R.id.rl_firmware_update:
                // Ignored until getLatestfw has found a newer version.
                if(!isUpgrade){
                    return;
                }
                showUpdateDialog();
                break;
            case R.id.action_menuAndback:
                fm.popBackStack();
                break;
        }
    }
    
private final int TIME_OUT = 1;
    
    /**
     * Only TIME_OUT is acted on. It just dismisses the test-mode dialog and does not pass 0 to
     * sendSetAW1Testmod, as the dialog's exit buttons do.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    mTestModeDialog.dismiss();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Each call builds a new dialog and rebinds the four view fields that onEventMainThread later
     * fills. The dialog opens in its waiting layout.
     */
    private void showTestModeDialog() {
        mTestModeDialog = new Dialog(getActivity(), R.style.dialog);
        mTestModeDialog.show();
        Window window = mTestModeDialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.aw1s_dialog_test_mode);
        mTestModeDialog.setCanceledOnTouchOutside(false);
        mTestPreLL = (LinearLayout) mTestModeDialog.findViewById(R.id.ll_1);
        mTestLL = (LinearLayout) mTestModeDialog.findViewById(R.id.ll_2);
        mSensorText = (TextView) mTestModeDialog.findViewById(R.id.text_sensor_title);
        mSingleImage = (ImageView) mTestModeDialog.findViewById(R.id.image_sensor_singal);
        mTestPreLL.setVisibility(View.VISIBLE);
        mTestLL.setVisibility(View.GONE);
        Button mOkBtn = (Button) mTestModeDialog.findViewById(R.id.btn_one_quit);
        // This button and the next both pass 0 to sendSetAW1Testmod, close the dialog and drop the
        // pending timeout.
        mOkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSetAW1Testmod(0);
                mTestModeDialog.dismiss();
                handler.removeMessages(TIME_OUT);
            }
        });
        Button mResetBtn = (Button) mTestModeDialog.findViewById(R.id.btn_quit);
        mResetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSetAW1Testmod(0);
                mTestModeDialog.dismiss();
                handler.removeMessages(TIME_OUT);
            }
        });
        Button mQuitBtn = (Button) mTestModeDialog.findViewById(R.id.btn_reset);
        // This button switches back to the waiting layout and passes 1 again. The 10-minute
        // timeout scheduled in onClick keeps running and is not restarted.
        mQuitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTestPreLL.setVisibility(View.VISIBLE);
                mTestLL.setVisibility(View.GONE);
                sendSetAW1Testmod(1);
            }
        });
    }


    /**
     * Asks for confirmation before starting an update. Confirming either opens the progress screen
     * or, when the cached power type is not "ac", moves on to the power reminder.
     */
    private void showUpdateDialog() {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_formatsd_dialog);
        Button custom_dialog_cancel_1 = (Button) build
                .findViewById(R.id.custom_dialog_cancel_1);
        Button custom_dialog_ok_1 = (Button) build
                .findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv  = (TextView) build.findViewById(R.id.dialog_tv);
        prv_warning.setText(R.string.aw1s_ip116_firmware_update);
        dialog_tv.setText(R.string.aw1s_others_update_content);
        custom_dialog_cancel_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        custom_dialog_ok_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty power_type counts as "ac", so a device without a cached value
                // goes straight to the update.
                String power_type = mApp.getMemoryCache().get(currentGid+"power_type");
                if (power_type==null||power_type.length()==0) {
                    power_type = "ac";
                }
                if(power_type!=null&& power_type.equals("ac")){
                        // The progress fragment replaces content_frame and goes on the back stack,
                        // so back returns here. The update request then passes 1 and the stored
                        // latest_url.
                        Aw1sUpdateProgressFragment pw = new Aw1sUpdateProgressFragment();
                        ft.replace(R.id.content_frame, pw);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.addToBackStack(null);
                        ft.commit();
                        sendGetAW1fw_up(1,latest_url);
                        build.dismiss();
                }
                else{
                	connectedPword();
                }
            }
         });
    }

/**
 * Shows a reminder to connect power. Its confirm button re-reads power_type and proceeds only when
 * it is now "ac"; otherwise it calls this method again, which rebuilds the same reminder.
 */
private void connectedPword() {
    
	// Dismisses whichever dialog build currently holds before the field is reassigned to the new
	// reminder.
	if(build != null){
	build.dismiss();
	}
    build = new Dialog(getActivity(), R.style.dialog);
    build.show();
    Window window = build.getWindow();
    window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    window.setContentView(R.layout.selnevik_formatsd_dialog);
    build.setCanceledOnTouchOutside(false);
    Button custom_dialog_cancel_1 = (Button) build
            .findViewById(R.id.custom_dialog_cancel_1);
    Button custom_dialog_ok_1 = (Button) build
            .findViewById(R.id.custom_dialog_ok_1);
    TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
    TextView dialog_tv  = (TextView) build.findViewById(R.id.dialog_tv);
    custom_dialog_ok_1.setText(getString(R.string.selnevik_connected));
    custom_dialog_cancel_1.setText(getString(R.string.selnevik_cancel));
    prv_warning.setText(getString(R.string.selnevik_reminder));
    dialog_tv.setText(getString(R.string.selnevik_main_update_power));
    custom_dialog_cancel_1.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            build.dismiss();
        }
    });
    custom_dialog_ok_1.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
        	String power_type = mApp.getMemoryCache().get(currentGid+"power_type");
            // Unlike showUpdateDialog, there is no default here. A missing value counts as not
            // "ac" and reopens the reminder.
            if(power_type!=null&& power_type.equals("ac")){
                    Aw1sUpdateProgressFragment pw = new Aw1sUpdateProgressFragment();
                    ft.replace(R.id.content_frame, pw);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                    sendGetAW1fw_up(1,latest_url);
                    build.dismiss();
            }
            else{
            	connectedPword();
            }
        }
     });
}
    
    @Override
    public boolean onBack() {
        fm.popBackStack();
        return true;
    }

    /**
     * Begins a new transaction each time, and adds it to the back stack so that back (see onBack)
     * returns to this screen.
     */
    private void switchFragments(Fragment fragment) {
        ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Expects a top-level object with an int "cmd" and an object "msg". A missing or mistyped
     * field raises JSONException, which is caught and printed, so that event changes nothing
     * further.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        String msg = event.getMsg();
        try {
            JSONObject top = new JSONObject(msg);
            int cmd = top.getInt("cmd");
            JSONObject msg2 = (JSONObject) top.get("msg");
            switch (cmd) {
                case 1010:
                    // cmd 1010 reports the sensor seen in test mode. It swaps the dialog from its
                    // waiting layout to the result layout before filling in the name.
                    JSONObject testMsg = msg2.getJSONObject("test_msg");
                    String name = testMsg.getString("name");
                    int signal = testMsg.getInt("signal");
                    mTestPreLL.setVisibility(View.GONE);
                    mTestLL.setVisibility(View.VISIBLE);
                    Log.e("print","testMsg:"+testMsg.toString()+"length:"+name.length());
                    if(name.contains("Detector")){
                        // The word "Detector" is swapped for the localized word wherever it
                        // appears. For example, "Detector 3" becomes the localized word plus " 3".
                        name = name.replace("Detector", getResources().getString(R.string.aw1_set_accessory_detector));
                    }else if(name.contains("Remote Control")){
                        // "Remote Control" is swapped for its localized word in the same way.
                        name = name.replace("Remote Control", getResources().getString(R.string.aw1_set_accessory_control));
                    }
                    mSensorText.setText(name);
                    mSingleImage.setVisibility(View.VISIBLE);
                    
                    // The signal maps in reverse order: 1 shows aw1s_signal05 and 5 shows
                    // aw1s_signal01, so signal 2 gives aw1s_signal04. A 0 hides the image. Any
                    // other value leaves it visible with whatever image it already had.
                    switch (signal) {
                        case 0:
                            mSingleImage.setVisibility(View.GONE);
                            break;
                        case 1:
                            mSingleImage.setImageResource(R.drawable.aw1s_signal05);
                            break;
                        case 2:
                            mSingleImage.setImageResource(R.drawable.aw1s_signal04);
                            break;
                        case 3:
                            mSingleImage.setImageResource(R.drawable.aw1s_signal03);
                            break;
                        case 4:
                            mSingleImage.setImageResource(R.drawable.aw1s_signal02);
                            break;
                        case 5:
                            mSingleImage.setImageResource(R.drawable.aw1s_signal01);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2002:
                    msg2.getString("result");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onEvent(EventMessage msg) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // After stop, the pending 10-minute dismissal no longer fires, so a test-mode dialog that
        // is still open stays until a button closes it.
        handler.removeMessages(TIME_OUT);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching this instance once it
        // is destroyed.
        EventBusFactory.getInstance().unregister(this);
    }
    
    
    private String result;
    private void showBuild(){
    	thread = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(60*1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			};

			protected void onPostExecute(Void result) {
				if (build.isShowing()) {
					build.dismiss();
					SelnevikDialog.showMessageDialog(R.string.chaoshi);
					if (null != thread) {
						thread.cancel(true);
					}
				}
			};

		};
		thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.aw1s_dialog_progressbar);
        build.setCanceledOnTouchOutside(false);
        buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
        buildtitle.setText("Updating...");
        buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        resultImage = (ImageView) build.findViewById(R.id.image_result);
        buildContent = (TextView) build.findViewById(R.id.login_wifi_others_bottom);
        buildContent.setText("Updating...");
        buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildtitle.setVisibility(View.GONE);
        buildProgessBer.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.GONE);
        buildContent.setVisibility(View.VISIBLE);
        buildButton.setVisibility(View.GONE);
        buildButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            }
        });
        
    }
    
    
    public void getLatestfw(){
        // The query URL is built from the gid and current_Fw, and the request uses the SSL socket
        // factory from SystemUtility.
        fw_url = SystemUtility.getfwInfo(getCache().getAW1Gid(), current_Fw);
        AsyncHttpClient mClient = new AsyncHttpClient();// 创建异步请求的客户端对象
        mClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        mClient.get(fw_url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String mString = new String(arg2);
                SelnevikDialog.showUploading.close();
                try {
                    JSONObject json = new JSONObject(mString);
                    // The mcuFW value is read as a string and parsed again into an object whose
                    // keys are scanned below.
                    String mcuJson = json.getString("mcuFW");
                    JSONObject jsonn = new JSONObject(mcuJson);
                    Iterator<?> it = jsonn.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        // When fwVer is newer than current_Fw, the update marker is shown and
                        // isUpgrade unlocks the firmware row. An equal or older version leaves
                        // both unchanged.
                        if (key.equals("fwVer")) {
                            String s2 = jsonn.getString(key);
                            latest_Fw = s2;
                            Log.e("latest_fw", latest_Fw);
                            if(compareVer(current_Fw, latest_Fw)){
                                updateFlag_tv.setVisibility(View.VISIBLE);
                                isUpgrade = true;
                            }
                        } else if (key.equals("summary")) {
                            String s2 = jsonn.getString(key);
                        } else if (key.equals("forceUpdate")) {
                            String s2 = jsonn.getString(key);
                        } else if (key.equals("url")) {
                            // Keys are scanned in whatever order the object yields them, and a
                            // JSONException stops the scan. Keys handled before the error keep
                            // their effect, so latest_url may be set while the version check never
                            // ran, or the other way round.
                            String s2 = jsonn.getString(key);
                            latest_url = s2.toString();
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1,
                    byte[] arg2, Throwable arg3) {
                // The uploading indicator is closed on failure only when the failed response
                // carried a body.
                if (arg2 != null) {
                    SelnevikDialog.showUploading.close();
                }
            }
        });
    }
    
    /**
     * Compares the two versions part by part as numbers. For example, "v0.01.0" against "v0.02.1"
     * and "v1.9.0" against "v1.10.0": the server is newer.
     */
    public boolean compareVer(String old_ver,String server_ver){
        String temp = "";
        // An empty server version is compared as "0". A null one is passed through unchanged,
        // since the check calls equals on the literal.
        if("".equals(server_ver)){
            temp = "0";
        }else{
            temp = server_ver;
        }
        return SystemUtility.compareVersion(temp, old_ver) > 0;
    }
    /**
     * Does nothing unless build is currently showing. Only then does it dismiss build and cancel
     * the shared timeout task.
     */
    private void closeDialog() {
        if (build != null && build.isShowing()) {
            build.dismiss();
            if (null != thread) {
            	thread.cancel(true);
			}
        }
    }
}
