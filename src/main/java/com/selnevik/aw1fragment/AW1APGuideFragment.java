/*
 * Walks the user through joining the phone to the device's own access point and then pushing home
 * Wi-Fi credentials to the device. The guide pages are swapped by visibility, and GuidePage and
 * isAP let onResume pick up where the user left off after returning from system settings. One
 * main-thread Handler runs the state machine: it checks the SSID, exchanges commands with the
 * device through Aw1Net, and Data parses the replies. After OK it polls until the phone leaves the
 * device network, then repeats the HTTP add-device call until it succeeds. A ViewUpdatePageEvent
 * or the 60 s CONAPTIMEOUT then replaces this fragment with a success or a problem page.
 */
package com.selnevik.aw1fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.GetDeviceList;
import com.base.event.NetworkChangeEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.Aw1NetConfActivity;
import com.selnevik.adapter.AW1WifiAdapter;
import com.selnevik.adapter.AW1WifiOtherAdapter;
import com.selnevik.aw1.AnalyzeUtil.Aw1AnalyzeUtilly;
import com.selnevik.aw1.Util.Aw1Constant;
import com.selnevik.aw1.Util.Aw1Utility;
import com.selnevik.aw1.core.Aw1Core;
import com.selnevik.aw1.net.Aw1Net;
import com.selnevik.aw1.net.Aw1NetAccept;
import com.selnevik.aw1.net.Aw1NetAccept.Analyze;
import com.selnevik.aw1.object.Aw1SSIDInfoSeri;
import com.selnevik.utils.BroadcastMonitor;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AW1APGuideFragment extends Fragment implements OnClickListener,OnFocusChangeListener{

	private static final Log LOG = Log.getLog();
	
	private MainApplication mApp;
	/**
	 * Assigned in onCreateView from MainApplication. Used only by WIFI_SUCCESS to look up the
	 * account saved under the device gid.
	 */
	public AccountManager acMger;
	private FragmentManager ftm;
	/**
	 * Reassigned with a fresh beginTransaction before every replace. The one begun in onCreate is
	 * never committed.
	 */
	private FragmentTransaction ft;
	
	/**
	 * Exactly one of page1, page1_2, page2 and page3 is meant to be visible at a time; every
	 * navigation path sets all four.
	 */
	private LinearLayout ap_guide_page1,ap_guide_page1_2;
	private RelativeLayout ap_guide_page2;
	/**界面3相关**/
	private RelativeLayout ap_guide_page3;
	private EditText mNameEdit_page3,mSecurityEdit_page3,mPwdEdit_page3;
	private Button mDelImage_page3,mGetSecurityBtn_page3,mGetWifiBtn_page3,mNextBtn_page3;
	private FrameLayout mFrameLayoutSecurity_page3,mFrameLayoutPwd_page3;
	private View view_security,view_pwd;
	private WifiManager wifiManager;
	private ListView mWifiListView;
	private ProgressBar list_connecting_pbar;
	private AW1WifiAdapter wifiAdapter;
	/**附表ADAPTER**/
	private AW1WifiOtherAdapter wifiSecurityAdapter;
	/**附表SSID列表***/
	private List<Aw1SSIDInfoSeri> mWifiLists;
	/**
	 * Built once by initSecurity and reused afterwards; null until the "others" footer is tapped.
	 */
	private List<String> mWifiSecurityLists;
	/**
	 * Created lazily on first show, and dismissed and nulled in onDestroy.
	 */
	private PopupWindow mWifiListPop,mSecurityListPop;
	private View wifiListView;	
	private Aw1NetConfActivity main;
	/**
	 * SSID prefix of the device access point. CheckCurrentSSID reports true only when the current
	 * SSID starts with it.
	 */
	private static final String wifi_name = "OX+";
	/**
	 * email and pwd are seeded from the cache in onCreate, so pwd holds the account password until
	 * the OK button overwrites it with the Wi-Fi password.
	 */
	private String name,pwd,security,email;
	private View footview,mHintDialogView;
	private RelativeLayout otherRl;
	private ListView mWifiSecurityListView;
	/**
	 * true while the Wi-Fi password is masked; each eye-button click flips it.
	 */
	private boolean isChecked=true;
	/**
	 * Handler message codes; only their distinctness matters, since each case is chosen by
	 * msg.what.
	 */
	private static final int TIMEOUT_CHECK = 11;
	private final int APCONAPTIMEOUT = 1;
	private final int SEARCHWIFI = 2;
	private final int SEARCNHWIFIOK = 3;
	private final int SETWIFI = 4;
	private final int CHECKAP = 5;
	private final int CHANGEAPFAIL = 6;
	private final int WIFI_SUCCESS = 7;
	private final int CONAPTIMEOUT = 8;
	private final int ADDDEVICE = 9;
	private TextView text_ap_page2,tv_ap_tips_page2,hintText;
	private ProgressBar ap_pbar_page2,pbar_loading_page3;
	private LinearLayout ap_layout_page2;
	/**
	 * Set false when OK starts configuration and back to true on the success or timeout pages.
	 */
	private boolean isStart=true;
	/**
	 * Last connectivity state delivered by NetworkChangeEvent.
	 */
	private boolean isConnectting=false;
	/**
	 * 1 once the user has been sent to system settings to join the device network. onResume then
	 * starts the SSID checks instead of showing the retry hint.
	 */
	private int isAP=0;
	/**
	 * 1 = page1, 2 = page1_2, 3 = page2 or page3. btn_next_1 sets 3 while showing page2, so
	 * onResume's third branch drives page2's views.
	 */
	private int GuidePage=1;
	/**
	 * Gates the ADDDEVICE loop. It is set when OK is pressed or when TIMEOUT_CHECK sees the phone
	 * off the device network, and cleared only by a successful add-device response.
	 */
	private boolean Countdown =false ;
	/**
	 * Filled from the cmd 2007 reply with slashes replaced by underscores, then appended to the
	 * admin auth in addDevice.
	 */
	private String passwd_key;
	private ImageView image_aw1_2bg;
	private Dialog mHintDialog;
	
	/**
	 * Created with the no-argument constructor on the main thread, so all steps below run one at a
	 * time on the UI looper. super.dispatchMessage only reaches the default handleMessage; the
	 * switch does the work.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case APCONAPTIMEOUT:
				// On the device network: show page3 and cancel the TIMEOUT_CHECK queued by
				// onResume. Otherwise dialogView offers to go back to settings.
				if (CheckCurrentSSID()) {
					
					GuidePage=3;
					ap_guide_page1.setVisibility(View.GONE);
					ap_guide_page1_2.setVisibility(View.GONE);
					ap_guide_page2.setVisibility(View.GONE);
					ap_guide_page3.setVisibility(View.VISIBLE);
					pbar_loading_page3.setVisibility(View.GONE);
					// Combined with the fall-through, the UID/SSID request is sent immediately and
					// again 500 ms later.
					handler.sendEmptyMessageDelayed(SEARCHWIFI, 500);
					handler.removeMessages(TIMEOUT_CHECK);
				}else {
					dialogView();
				}
				// falls through: the wifi search is started as well
			case SEARCHWIFI:
				// Closes any previous connection before opening a new one, so each request has its
				// own connection and the Data callback is registered again for it.
				Aw1Net.getClose();
				String uidSsid = Aw1Core.getInstance().getUidSsid(Aw1Constant.AP_CMD, Aw1Constant.SEQ);
				Aw1Net.getStart(Aw1Constant.DEVICE_IP , Aw1Constant.DEVICE_PORT , uidSsid);
				Aw1NetAccept.RevData(Data);
				break;
			case SEARCNHWIFIOK:
				Aw1Net.getClose();
				// Seconds since the epoch. For example, 12,345,678 ms becomes 12,345.
				String passwdFetchCmd= Aw1Core.getInstance().configurePasswdFetch(email, System.currentTimeMillis()/1000);
				Aw1Net.getStart(Aw1Constant.DEVICE_IP , Aw1Constant.DEVICE_PORT , passwdFetchCmd);
				Aw1NetAccept.RevData(Data);
				break;
			case SETWIFI:
				TimeZone timeZone = TimeZone.getDefault();
				// Passes null for security. This path is taken when both name and password were
				// entered.
				String mConfCmd = Aw1Core.getInstance().configureDevice(Aw1Constant.CONFIG_CMD , Aw1Constant.SEQ, Aw1Constant.DEV_USER , Aw1Constant.DEV_PW , name, pwd, null, email, timeZone.getID());
				Aw1Net.getSend(mConfCmd);
				break;
			case CHECKAP:
				// Reached 2 s after the Wi-Fi list button was pressed while off the device
				// network. If the phone still is not on it, the system Wi-Fi picker opens.
				if (!CheckCurrentSSID()) {
					handler.sendEmptyMessage(CHANGEAPFAIL);
				}
				break;
			case CHANGEAPFAIL:
				Intent intent = new Intent();
				// The platform's Wi-Fi network picker action.
				intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
				startActivity(intent);
				break;
			case WIFI_SUCCESS:
				// gid was stored when the cmd 1010 reply arrived.
				String gid=mApp.getCache().getAW1Gid();
				Account account = acMger.getAccount(gid);
				dismissDialog();
				// Proceeds only for an online account and while the activity's IsShowNormal flag
				// is set. Clearing the flag stops a repeated event from pushing the success page
				// twice.
				if (account!=null && account.getOnline()==1 && main.IsShowNormal==true) {
					isStart=true;
					pbar_loading_page3.setVisibility(View.GONE);
					Aw1APSuccFragment succFragment = new Aw1APSuccFragment();
					ft = ftm.beginTransaction();
					ft.replace(R.id.frame_root_net_config, succFragment);
					ft.addToBackStack(null);
					ft.commit();
					main.IsShowNormal=false;
					handler.removeMessages(CONAPTIMEOUT);
					handler.removeMessages(TIMEOUT_CHECK);
				}
				break;
			case CONAPTIMEOUT:
				isStart=true;
				pbar_loading_page3.setVisibility(View.GONE);
				Aw1APWifiProblem wifiproblem = new Aw1APWifiProblem();
				ft = ftm.beginTransaction();
				ft.replace(R.id.frame_root_net_config, wifiproblem);
				ft.addToBackStack(null);
				// commitAllowingStateLoss because this timer can fire after the activity saved its
				// state, where a plain commit would throw.
				ft.commitAllowingStateLoss();
				break;
			case ADDDEVICE:
				// Re-queues itself every 2.5 s before each attempt, so the add-device call repeats
				// until onSuccess clears Countdown and removes ADDDEVICE.
				if (Countdown) {
					handler.removeMessages(TIMEOUT_CHECK);
					handler.sendEmptyMessageDelayed(ADDDEVICE, 2500);
					// authType and the base admin auth are the same constant here; addDevice may
					// append the key to the auth.
					addDevice(Aw1Utility.getuid(), SystemUtility.AM_AUTH_ADMIN);
				}
				break;
			case TIMEOUT_CHECK:
				// While the phone is still on the device network, it checks again every 5 s. Once
				// it has left, the add loop starts after 1 s.
				if (!CheckCurrentSSID()) {
					Countdown =true ;
					handler.sendEmptyMessageDelayed(ADDDEVICE, 1000);
				}else {
					handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5000);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		if (mApp == null) mApp = (MainApplication) getActivity().getApplication();
		ftm = getActivity().getSupportFragmentManager();
		// Reset all wizard state, so a recreated fragment starts on page1 with no fetched key.
		ft = ftm.beginTransaction();
		isAP=0;
		passwd_key=null;
		Countdown = false;
		GuidePage=1;
		email = MainApplication.mApp.getCache().getUsername();
		pwd = MainApplication.mApp.getCache().getPassword();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.aw1_frag_ap_guide, null);
		main = (Aw1NetConfActivity) getActivity();
		// Title and close icon live in the host activity's layout, not in this fragment's view.
		TextView mHeadTitle = (TextView) main.findViewById(R.id.text_aw1_netconf_title);
		ImageView CloseImg = (ImageView) main.findViewById(R.id.image_aw1_delete_close);
		mHeadTitle.setVisibility(View.VISIBLE);
		CloseImg.setVisibility(View.VISIBLE);
		//界面1
		ap_guide_page1=(LinearLayout) mainView.findViewById(R.id.ap_guide_1);
		ap_guide_page1_2=(LinearLayout) mainView.findViewById(R.id.ap_guide_1_2);
		image_aw1_2bg=(ImageView) mainView.findViewById(R.id.image_aw1_2bg);
		Button btn_aw1_bg_next = (Button) mainView.findViewById(R.id.btn_aw1_bg_next);
		btn_aw1_bg_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Moves to page1_2 and restarts its frame animation.
				GuidePage=2;
				ap_guide_page1.setVisibility(View.GONE);
				ap_guide_page1_2.setVisibility(View.VISIBLE);
				ap_guide_page2.setVisibility(View.GONE);
				ap_guide_page3.setVisibility(View.GONE);
                setAlphaAni();
			}
		});
		
		//界面2
		ap_guide_page2=(RelativeLayout) mainView.findViewById(R.id.ap_guide_2);
		ap_guide_page3=(RelativeLayout) mainView.findViewById(R.id.ap_guide_list_3);
		
		Button btn_prev_1 = (Button) mainView.findViewById(R.id.aw1_ap_prev_btn_1);
		Button btn_next_1 = (Button) mainView.findViewById(R.id.aw1_ap_next_btn_1);
		btn_prev_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GuidePage=1;
				ap_guide_page1.setVisibility(View.VISIBLE);
				ap_guide_page1_2.setVisibility(View.GONE);
				ap_guide_page2.setVisibility(View.GONE);
				ap_guide_page3.setVisibility(View.GONE);
			}
		});
		btn_next_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			       // GuidePage 3 here means page2; onResume later uses isAP to decide what page2
			       // shows.
			       GuidePage=3;
					ap_guide_page1.setVisibility(View.GONE);
					ap_guide_page1_2.setVisibility(View.GONE);
					ap_guide_page2.setVisibility(View.VISIBLE);
					ap_guide_page3.setVisibility(View.GONE);
			}
		});
		
		tv_ap_tips_page2=(TextView) mainView.findViewById(R.id.text_aw1_connetting);
		text_ap_page2=(TextView) mainView.findViewById(R.id.text_aw1_connetting_hint);
		ap_pbar_page2=(ProgressBar) mainView.findViewById(R.id.pb_loading);
		ap_layout_page2=(LinearLayout) mainView.findViewById(R.id.aw1_ap_layout);
		
		Button btn_prev = (Button) mainView.findViewById(R.id.aw1_ap_prev_btn);
		Button btn_next = (Button) mainView.findViewById(R.id.aw1_ap_next_btn);
		btn_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GuidePage=2;
				ap_guide_page1.setVisibility(View.GONE);
				ap_guide_page1_2.setVisibility(View.VISIBLE);
				ap_guide_page2.setVisibility(View.GONE);
				ap_guide_page3.setVisibility(View.GONE);
                setAlphaAni();
			}
		});
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before leaving so that onResume, on return from settings, starts the SSID
				// checks.
				isAP=1;
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
		
		
		//界面3
		mNameEdit_page3 = (EditText) mainView.findViewById(R.id.edit_wifi_name);
		mNameEdit_page3.setOnClickListener(this);
		mPwdEdit_page3 = (EditText) mainView.findViewById(R.id.edit_wifi_pwd);
		mPwdEdit_page3.setOnFocusChangeListener(this);
		mGetSecurityBtn_page3 = (Button) mainView.findViewById(R.id.btn_get_securitylist);
		mSecurityEdit_page3 = (EditText) mainView.findViewById(R.id.edit_wifi_security);
		mGetSecurityBtn_page3.setOnClickListener(this);
		mGetWifiBtn_page3 = (Button) mainView.findViewById(R.id.btn_get_wifilist);
		mGetWifiBtn_page3.setOnClickListener(this);
		mNextBtn_page3 = (Button) mainView.findViewById(R.id.btn_aw1_ok);
		mNextBtn_page3.setOnClickListener(this);
		mDelImage_page3 = (Button) mainView.findViewById(R.id.btn_del_pwd);
		mDelImage_page3.setOnClickListener(this);
		mFrameLayoutSecurity_page3 = (FrameLayout) mainView.findViewById(R.id.fl_wifi_security);
		view_security = mainView.findViewById(R.id.view_security);
		mFrameLayoutPwd_page3 = (FrameLayout) mainView.findViewById(R.id.fl_wifi_pwd);
		view_pwd = mainView.findViewById(R.id.view_pwd);
		// Hidden until the password field gains focus; see onFocusChange.
		mDelImage_page3.setVisibility(View.GONE);
		pbar_loading_page3 = (ProgressBar) mainView.findViewById(R.id.setwifi_pbar_loading);
		
		acMger = MainApplication.AccountManager;
		return mainView;
	}
	
	@SuppressWarnings("deprecation")
    private void setAlphaAni(){
	    // Assumes the drawable is an animation list, since the background is cast to
	    // AnimationDrawable. It is restarted each time page1_2 is shown.
	    image_aw1_2bg.setBackgroundResource(R.drawable.ov2_ap_loading);
	    AnimationDrawable anim = (AnimationDrawable) image_aw1_2bg.getBackground();
	    anim.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Countdown is cleared on the first two pages so a pending ADDDEVICE does nothing there.
		if (GuidePage==1) {
			Countdown = false;
			ap_guide_page1.setVisibility(View.VISIBLE);
			ap_guide_page1_2.setVisibility(View.GONE);
			ap_guide_page2.setVisibility(View.GONE);
			ap_guide_page3.setVisibility(View.GONE);
		}else if (GuidePage==2) {
			Countdown = false;
			ap_guide_page1.setVisibility(View.GONE);
			ap_guide_page1_2.setVisibility(View.VISIBLE);
			ap_guide_page2.setVisibility(View.GONE);
			ap_guide_page3.setVisibility(View.GONE);
		}else if (GuidePage==3 ) {
			// isAP 0 shows the retry hint and buttons. isAP 1 shows progress and queues checks:
			// the SSID check fires after 3 s and the device poll after 2 s, with another pair
			// queued on every such resume.
			if (isAP==0) {
				text_ap_page2.setText(R.string.aw1_text_settingwifi_hint);
				text_ap_page2.setVisibility(View.VISIBLE);
				tv_ap_tips_page2.setVisibility(View.GONE);
				ap_pbar_page2.setVisibility(View.GONE);
				ap_layout_page2.setVisibility(View.VISIBLE);
			}else{
				text_ap_page2.setVisibility(View.GONE);
				tv_ap_tips_page2.setVisibility(View.VISIBLE);
				ap_pbar_page2.setVisibility(View.VISIBLE);
				ap_layout_page2.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(APCONAPTIMEOUT, 3000);
				handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 2000);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_securitylist:
			showSecurityPop();
			break;
		case R.id.btn_get_wifilist:
			// The list comes from the device's reply, so it is only offered while the phone is on
			// the device network.
			if (CheckCurrentSSID()){
				showWifiPop();
			}else{
				handler.sendEmptyMessageDelayed(CHECKAP, 2000);
			}
			break;
		case R.id.btn_del_pwd:
			if (isChecked) {
				// Changing the input type moves the cursor, so setSelection below puts it back at
				// the end of the text.
				mPwdEdit_page3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mDelImage_page3.setBackgroundResource(R.drawable.aw1c_eye02);
				isChecked = false;
			}else {
				mPwdEdit_page3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
				mDelImage_page3.setBackgroundResource(R.drawable.aw1c_eye01);
				isChecked = true;
			}
			mPwdEdit_page3.setSelection(mPwdEdit_page3.getText().length());
			break;
		case R.id.btn_aw1_ok:
			// Moving focus to the security field makes the password field lose focus, which hides
			// the eye button.
			mNameEdit_page3.clearFocus();
			mPwdEdit_page3.clearFocus();
			mSecurityEdit_page3.setFocusable(true);
			mSecurityEdit_page3.setFocusableInTouchMode(true);
			mSecurityEdit_page3.requestFocus();
			mSecurityEdit_page3.findFocus();
			name = mNameEdit_page3.getText().toString();
			pwd = mPwdEdit_page3.getText().toString();
			security = mSecurityEdit_page3.getText().toString();
			// An empty uid means no cmd 1010 reply has arrived yet, so the device query is resent
			// instead of configuring.
			if (Aw1Utility.getuid().length() == 0) {
				handler.sendEmptyMessage(SEARCHWIFI);
			}else if (name.length() > 0 && pwd.length() > 0) {
				handler.sendEmptyMessage(SETWIFI);
			}else {
				// Name with no password: only sent when a security type was chosen through the
				// "others" entry, and the security text is passed on.
				if (name.length() > 0 && security.length() > 0) {
					TimeZone timeZone = TimeZone.getDefault();
					String mConfCmd = Aw1Core.getInstance().configureDevice(Aw1Constant.CONFIG_CMD , Aw1Constant.SEQ, Aw1Constant.DEV_USER , Aw1Constant.DEV_PW , name, pwd, security, email, timeZone.getID());
					Aw1Net.getSend(mConfCmd);
				}
			}
			// The progress, Countdown and timers start in every branch, including when nothing was
			// sent.
			pbar_loading_page3.setVisibility(View.VISIBLE);
			mNextBtn_page3.setVisibility(View.GONE);
			Countdown =true;
			handler.sendEmptyMessageDelayed(CONAPTIMEOUT, 60000); //60秒连接配网设备超时
			handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 30000); //连接SSID超时检测
			BroadcastMonitor.mConnected = false;
			isStart=false;
			break;
		// Footer "others" entry: manual SSID entry with the security picker shown and both fields
		// cleared.
		case R.id.foot_rl_others:
			mWifiListPop.dismiss();
			mNameEdit_page3.setFocusableInTouchMode(true);
			mNameEdit_page3.setFocusable(true);
			mNameEdit_page3.requestFocus();
			mFrameLayoutSecurity_page3.setVisibility(View.VISIBLE);
			view_security.setVisibility(View.VISIBLE);
			mSecurityEdit_page3.setText("");
			mNameEdit_page3.setText("");
			mNameEdit_page3.setHint(R.string.aw1_text_choosewifi_net_hint);
			initSecurity();
			break;
		// The two buttons of the showFailHint dialog are routed here.
		case R.id.btn_reset:
			dismissDialog();
			Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(mIntent);
			break;
		case R.id.btn_quit:
			dismissDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * True only if there is a connected active network, Wi-Fi is on and the SSID starts with
	 * wifi_name. For example, "\"OX+1234\"" has its quotes turned into spaces, is trimmed to
	 * OX+1234, and indexOf gives 0, so it is true; "MyOX+" gives 2, so it is false. Any exception,
	 * such as a detached fragment, yields false.
	 */
	private boolean CheckCurrentSSID(){
		boolean iscorrect = false;
		try{
			wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (isNetworkAvailable()){
				if (wifiManager.isWifiEnabled()){
					String ssid = wifiManager.getConnectionInfo().getSSID();
					if (ssid!=null) {
						// The platform returns the SSID wrapped in double quotes when it is valid
						// UTF-8.
						ssid = ssid.replace('"',' ').trim();
						if (ssid.indexOf(wifi_name) == 0) {
							iscorrect = true;
						}
					}
				}
			}	
		}catch(Exception e){
			
		}
		return iscorrect;
	}
	
	/**
	 * 检测网络连接
	 **/
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
		}
	
	private void dialogView() {
		// Shown when the phone is not on the device network 3 s after returning from settings.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		final Window win = dialog.getWindow();
		// Touching outside does not close it, but the back key cancels it and runs onCancel below.
		dialog.setCanceledOnTouchOutside(false);
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The content is set after show; this layout is shared, so unrelated sections are hidden
		// and only OK is kept.
		win.setContentView(R.layout.selnevik_formatsd_dialog);
		LinearLayout prv_background = (LinearLayout) dialog.findViewById(R.id.prv_background);
		prv_background.setVisibility(View.GONE);
		LinearLayout dialog_back = (LinearLayout) dialog.findViewById(R.id.dialog_back);
		dialog_back.setVisibility(View.VISIBLE);
		Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
		Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		
		dialog_cancel.setVisibility(View.GONE);
		dialog_ok.setText(R.string.selnevik_ok);
		dialog_title.setText(R.string.selnevik_reminder);
		dialog_content.setText(R.string.aw1_ap_conn_wifi_fail);
		dialog_ok.setOnClickListener(new OnClickListener() {
			 @Override
			public void onClick(View v) {
				 isAP=1;
                 // Clears every pending message, including timeouts, before leaving again. isAP
                 // stays 1 so the checks restart on return.
                 handler.removeCallbacksAndMessages(null);
				 startActivity(new Intent(Settings.ACTION_SETTINGS));
				 dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			 public void onCancel(DialogInterface dialogorigin) {
			    dialog.dismiss();
			    // Back to page2's retry hint, with no checks pending.
			    isAP=0;
				text_ap_page2.setText(R.string.aw1_text_settingwifi_hint);
				text_ap_page2.setVisibility(View.VISIBLE);
				tv_ap_tips_page2.setVisibility(View.GONE);
				ap_pbar_page2.setVisibility(View.GONE);
				ap_layout_page2.setVisibility(View.VISIBLE);
				handler.removeCallbacksAndMessages(null);
			}
		});
	}
	
	/**
	 * Parses each device reply as JSON keyed by "cmd". The 1010 reply fills the activity's SSID
	 * info, which showWifiPop reads, saves the uid as gid and asks for the password key 500 ms
	 * later. The 2007 reply yields the key. Other commands are ignored and malformed JSON is only
	 * printed.
	 */
	Analyze Data = new Analyze(){

		@Override
		public void analyze(String data) {
				
			try {
				JSONObject jsdata =new JSONObject(data);
				if (jsdata.getInt("cmd") == 1010) {
					Aw1AnalyzeUtilly.getAp_return(main.getinfo,jsdata);
					
					MainApplication.mApp.getCache().setAW1Gid(Aw1Utility.getuid());
					handler.sendEmptyMessageDelayed(SEARCNHWIFIOK, 500);
				}else if (jsdata.getInt("cmd") == 2007) {
					passwd_key=Aw1AnalyzeUtilly.getPasswd_return(jsdata);
					if (passwd_key!=null) {
						// For example, "ab/c/d" becomes "ab_c_d".
						passwd_key=passwd_key.replaceAll("/", "_");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
    /**
     * Builds the add-device URL and sends it over HTTPS with the app's socket factory. The
     * timezone's slashes become dashes, for example America/New_York becomes America-New_York. The
     * admin auth gets ":" plus passwd_key only when a key was fetched.
     */
    protected void addDevice(String uid,String authType){
		String accountId=email;
		
		TimeZone timezone = TimeZone.getDefault();
		String mTimezoneId = timezone.getID().replace("/", "-");
		String deviceTag="";
		
        String adminAuth = SystemUtility.AM_AUTH_ADMIN;
        if (passwd_key!=null && !passwd_key.isEmpty()) {
			adminAuth = adminAuth+":"+passwd_key;
		}
        
		// Tears down the MQTT session for this uid before registering it.
		NativeAgent.destroyMqtt(uid);
		String url = SystemUtility.addDevice2(accountId, uid, mTimezoneId, adminAuth, authType, deviceTag, "", "") ;
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setSSLSocketFactory(sf);
		httpClient.get(url, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] json) {
						// Ends the loop and asks for a device list refresh with the account email
						// and cached password.
						Countdown = false;
						handler.removeMessages(ADDDEVICE);
						EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, MainApplication.mApp.getCache().getPassword()));
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
						// Failure leaves Countdown and the queued ADDDEVICE in place, so another
						// attempt follows 2.5 s later. The body's status is parsed, but no branch
						// changes state.
						if (arg2!=null && arg2.length!=0) {
							String json = new String(arg2);
							try {
								JSONObject jsdata =new JSONObject(json);
								String status = jsdata.getString("status");
								if (status==null || status.length()==0) {
									
								}else if (status.equals("468")) {
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
		});
	}
	
	/**
	 * Delivered on the main thread; moves to the success check.
	 */
	public void onEventMainThread(ViewUpdatePageEvent event) {
		handler.sendEmptyMessage(WIFI_SUCCESS);
	}
	
	/**
	 * When connectivity returns, any pending attempt is replaced with one 1 s later, so only one
	 * ADDDEVICE stays queued. It still does nothing unless Countdown is set.
	 */
	public void onEvent(NetworkChangeEvent event) {
		isConnectting = event.isConnected;
		if (isConnectting == true) {
			handler.removeMessages(ADDDEVICE);
			handler.sendEmptyMessageDelayed(ADDDEVICE, 1000);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			mDelImage_page3.setVisibility(View.VISIBLE);
		}else{
			mDelImage_page3.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Inflates a fresh list view each call, so the footer is added once per view, and reuses the
	 * popup, which is as wide as the name field. With no SSIDs yet, it shows a spinner and resends
	 * the device query 10 s later. Otherwise entries are sorted strongest first, so a signal of 80
	 * sorts ahead of 50.
	 */
	private void showWifiPop() {
		final View view = main.getLayoutInflater().inflate(R.layout.aw1_list_wifilist, null);
		int width = mNameEdit_page3.getWidth();
		if (mWifiListPop==null) {
			mWifiListPop = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT, true);
		}else {
			mWifiListPop.setContentView(view);
		}
		mWifiListPop.setTouchable(true);
		mWifiListPop.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mWifiListPop.setBackgroundDrawable(dw);
		mWifiListPop.showAsDropDown(mNameEdit_page3);
		mWifiListView = (ListView) view.findViewById(R.id.list_wifilist);
		list_connecting_pbar = (ProgressBar) view.findViewById(R.id.list_connecting_pbar);
		mWifiLists = main.getinfo.getSsid_Info();
		if (mWifiLists==null || mWifiLists.size() ==0) {
			mWifiListView.setVisibility(View.GONE);
			list_connecting_pbar.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(SEARCHWIFI, 10000);
			return;
		}
		mWifiListView.setVisibility(View.VISIBLE);
		list_connecting_pbar.setVisibility(View.GONE);
		Collections.sort(mWifiLists, new Comparator<Aw1SSIDInfoSeri>() {
			@Override
			public int compare(final Aw1SSIDInfoSeri object1,final Aw1SSIDInfoSeri object2) {
				if (object1.getSsidSignal()< object2.getSsidSignal()) {
					return 1;
                }
                if (object1.getSsidSignal()> object2.getSsidSignal()) {
                    return -1;
                }
                return 0;
			}
		});
		footview  = main.getLayoutInflater().inflate(R.layout.aw1_setting_wifi_other_footview, null);
		otherRl = (RelativeLayout) footview.findViewById(R.id.foot_rl_others);
		otherRl.setOnClickListener(this);
		// Added before setAdapter, which older platform versions require. Passing false makes the
		// footer unselectable as a list item; its own click listener handles taps.
		mWifiListView.addFooterView(footview, null, false);
		wifiAdapter = new AW1WifiAdapter(main, mWifiLists);
		mWifiListView.setAdapter(wifiAdapter);
		mWifiListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// Picking a listed network hides the security field and shows the password field.
				// The name is locked unless the entry is literally "others".
				mNameEdit_page3.setText(mWifiLists.get(position).getSsidName());
				mWifiListPop.dismiss();
				mFrameLayoutSecurity_page3.setVisibility(View.GONE);
				view_security.setVisibility(View.GONE);
				mFrameLayoutPwd_page3.setVisibility(View.VISIBLE);
				view_pwd.setVisibility(View.VISIBLE);
				if (!mWifiLists.get(position).getSsidName().equals("others")) {
					mNameEdit_page3.setFocusable(false);
				}
			}
		});
	}
	
	/**
	 * wifiListView and mWifiSecurityListView are set here, so showSecurityPop needs this to have
	 * run first, as it does via the "others" footer.
	 */
	private void initSecurity(){
		wifiListView = main.getLayoutInflater().inflate(R.layout.aw1_list_wifisecuritylist, null);
		mWifiSecurityListView = (ListView) wifiListView.findViewById(R.id.list_wifilist);
		if (mWifiSecurityLists==null || mWifiSecurityLists.size() ==0) {
			mWifiSecurityLists = new ArrayList<String>();
			mWifiSecurityLists.add(getString(R.string.selnevik_none));
			mWifiSecurityLists.add(getString(R.string.selnevik_wep));
			mWifiSecurityLists.add(getString(R.string.selnevik_wpa));
			mWifiSecurityLists.add(getString(R.string.selnevik_wpa2));
		}
	}
	
	private void showSecurityPop() {
		// Created once, with the view inflated by the first initSecurity call.
		if (mSecurityListPop==null) {
			mSecurityListPop = new PopupWindow(wifiListView, mSecurityEdit_page3.getWidth(), LayoutParams.WRAP_CONTENT, true);
		}
		mSecurityListPop.setTouchable(true);
		mSecurityListPop.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mSecurityListPop.setBackgroundDrawable(dw);
		mSecurityListPop.showAsDropDown(mSecurityEdit_page3);
		wifiSecurityAdapter = new AW1WifiOtherAdapter(main,mWifiSecurityLists);
		mWifiSecurityListView.setAdapter(wifiSecurityAdapter);
		mWifiSecurityListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
					mSecurityEdit_page3.setText(mWifiSecurityLists.get(position));
                    mSecurityListPop.dismiss();
					// Compared with the literal "NONE", while entries come from string resources.
					// The password field is hidden only when the shown text is exactly that.
					if (mWifiSecurityLists.get(position).equals("NONE")) {
						mFrameLayoutPwd_page3.setVisibility(View.GONE);
						view_pwd.setVisibility(View.GONE);
					}else{
						mFrameLayoutPwd_page3.setVisibility(View.VISIBLE);
						view_pwd.setVisibility(View.VISIBLE);
					}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// removeCallbacksAndMessages(null) below already clears the three timers removed just
		// before it.
		EventBusFactory.getInstance().unregister(this);
		if (mWifiListPop != null) {mWifiListPop.dismiss();}
		if (mSecurityListPop != null) {mSecurityListPop.dismiss();}
		mWifiListPop = null;
		mSecurityListPop = null;
		handler.removeMessages(CONAPTIMEOUT);
		handler.removeMessages(APCONAPTIMEOUT);
		handler.removeMessages(TIMEOUT_CHECK);
		handler.removeCallbacksAndMessages(null);
		dismissDialog();
	}
	
	/**
	 * Reuses an existing dialog but inflates new content each time. Its quit and reset buttons go
	 * to onClick.
	 */
	private void showFailHint(int id) {
		if (mHintDialog == null) {
			mHintDialog = new Dialog(getActivity());
			mHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		mHintDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.aw1_dialog_ap_hint, null);
		mHintDialog.setContentView(mHintDialogView);
		hintText = (TextView) mHintDialogView.findViewById(R.id.text_content_2);
		hintText.setText(id);
		Button quitBtn = (Button) mHintDialogView.findViewById(R.id.btn_quit);
		Button resetBtn = (Button) mHintDialogView.findViewById(R.id.btn_reset);
		quitBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		mHintDialog.show();
	}
	
	private void dismissDialog() {
		if (mHintDialog != null && mHintDialog.isShowing()) {
			mHintDialog.dismiss();
		}
		// Nulled even when not showing, so the next showFailHint builds a new dialog.
		mHintDialog = null;
	}
}
