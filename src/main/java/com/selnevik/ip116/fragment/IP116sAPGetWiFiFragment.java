/*
 * Walks the phone through putting a camera unit onto a home Wi-Fi network, starting while the
 * phone is on the unit's own network. Every 6 s a handler loop asks the unit for a scan list and
 * sends the time zone, until an event delivers the list. parseAPWiFi sorts the list and shows it,
 * and the first list also triggers a password fetch. The next button sends the chosen SSID,
 * password and auth mode, then arms a 60 s failure timer and a 30 s check of the phone's current
 * SSID. Once the phone is off an SSID containing "WiFi Cam", addDevice registers the unit over
 * HTTPS, and an online report switches to the success screen.
 */
package com.selnevik.ip116.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.GetDeviceList;
import com.base.event.MediaMsgEvent;
import com.base.event.NetworkChangeEvent;
import com.base.event.ResponseMessageIP116Event;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.ip116.IP116sNetConfActivity;
import com.selnevik.ip116.IP116sSSIDInfoSeri;
import com.selnevik.ip116.adapter.IP116sWifiAdapter;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fragment hosts both the list-based and the manual ("Others") entry panels, and it is the
 * click listener for the fixed buttons; all timers run through one handler.
 */
@SuppressLint("NewApi")
public class IP116sAPGetWiFiFragment extends Fragment implements
		OnClickListener {

	private FragmentManager ftm;
	private View view;

	private static final Log LOG = Log.getLog();
	private ProgressBar ip116_connecting_pbar;
	private TextView ip116s_process_set_wifi_tv;
	private EditText ip116s_process_set_pwd_et;
	private ImageButton ip116_ap_pwd_eye_imgbtn,ip116_ap_pwd_eye_imgbtn2;
	private RelativeLayout ip116s_wifilist_rlt, ip116_ap_other,ip116_pwd_rlt2;
	private RelativeLayout ip116s_ap_rlt;
	private EditText ip116s_ssid_et2,ip116s_pwd_et2;
	private TextView ip116s_key_tv2;
	private ListView ip116s_wifilist_lv;
	private ProgressBar ip116s_wifilist_pbar;
	private ImageView ip116s_process_page_imgv;
	private Button ip116s_next_btn, btn_get_wifilist;
	protected String index;
	/**
	 * Set from the tapped list item, or in manual mode from the encryption label text; forced to
	 * "OPEN" when the password is empty, then passed to sendWiFiSet.
	 */
	protected String authMode;
	/**
	 * Shared with wifiAdapter and replaced only on the UI thread; while it is empty, the
	 * TIMEOUT_GETWIFI retry loop keeps running.
	 */
	private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<IP116sSSIDInfoSeri>();
	private IP116sWifiAdapter wifiAdapter;
	protected PopupWindow popupWindow;
	private WifiManager wifiManager ;
	private String deviceId, email, pwd;
	/**
	 * Device password from the fetch response, with "/" replaced by "_"; null means not yet
	 * fetched, and a non-empty value is appended to the auth string in addDevice.
	 */
	private String passwd_key;

	/**
	 * Handler message codes; only their distinctness matters, not their values.
	 */
	private static final int TIMEOUT = 2;
	private static final int DEVICE_ONLINE = 0; // CHECK IF ONLINE
	private static final int TIMEOUT_GETWIFI = 10;
	private static final int WIFI_SUCCESS = 1;
	private static final int TIMEOUT_CHECK = 11;

	/**
	 * True from the next-button press until success or timeout; WIFI_SUCCESS, TIMEOUT and both
	 * device events are ignored while it is false.
	 */
	private boolean Countdown = false;
	private boolean isstatus = false;
	/**
	 * Tracks whether the Wi-Fi list panel or the password field is showing, so the SSID label
	 * toggles between them.
	 */
	private boolean showListView = false;
	
	/**
	 * Keeps addDevice to one request in flight; it is cleared only on HTTP failure, so after a
	 * success the repeated WIFI_SUCCESS ticks do nothing.
	 */
	private boolean isAdd = false;
	/**
	 * True means the next eye tap reveals the password; isChecked2 does the same for the
	 * manual-entry field.
	 */
	private boolean isChecked = true;
	private boolean isChecked2 = true;
	/**
	 * True while the manual "Others" panel is active; it decides which fields the next button
	 * reads.
	 */
	private boolean isOtherFlags = false;
	/**
	 * Set by whichever of DEVICE_ONLINE or TIMEOUT runs first, so exactly one result fragment is
	 * opened.
	 */
	private boolean haveSetWifiEnd = false;

	/**
	 * Uses the looper of the constructing thread; each case below either reschedules itself or
	 * stops the loop.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reposts itself before sending the request, so the request repeats every 6 s until
			// parseAPWiFi fills the list.
			case TIMEOUT_GETWIFI:
				if (mWifiLists.size() == 0) {
					handler.sendEmptyMessageDelayed(TIMEOUT_GETWIFI, 6000);// 6秒重试一次
					String zoneId = TimeZone.getDefault().getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone(
							"device_ap_all", zoneId);
				}
				break;
			// Reposts every 2.5 s and calls addDevice each time; thanks to isAdd, only a tick
			// after a failed request actually retries.
			case WIFI_SUCCESS:
				if (!Countdown) {
					return;
				}
				// The phone has left the camera network, so SSID polling stops once the
				// registration loop starts.
				handler.removeMessages(TIMEOUT_CHECK);
				handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 2500);
				addDevice(deviceId);
				break;
			case TIMEOUT_CHECK:
				// A false result means the phone is off any "WiFi Cam" SSID or has no network.
				// Example: next pressed at 0 s, first check at 30 s, then every 5 s while still on
				// the camera network; TIMEOUT at 60 s ends the wait.
				if ((!CheckCurrentSSID())) {
					Countdown = true;
					handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1000);
				} else {
					handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5000);// 5秒检查一次
				}
				break;
			case DEVICE_ONLINE:
				// Several online events can queue this message; only the first one switches
				// fragments.
				if (haveSetWifiEnd) {
					return;
				}
				haveSetWifiEnd = true;
				Countdown = false;
				// Removes every pending message, including the wifi-list retry, since the flow is
				// finished.
				handler.removeCallbacksAndMessages(null);
				ip116_connecting_pbar.setVisibility(View.GONE);
				ip116s_next_btn.setVisibility(View.VISIBLE);

				((IP116sNetConfActivity) getActivity())
						.switchFrag("IP116sAPSuccessfullyFragment");
				break;
			case TIMEOUT:

				// Ignored unless a countdown is active, and ignored if success already ran.
				if (!Countdown) {
					return;
				}
				if (haveSetWifiEnd) {
					return;
				}
				haveSetWifiEnd = true;
				Countdown = false;

				// Unlike DEVICE_ONLINE, this removes only the four countdown messages and leaves
				// any TIMEOUT_GETWIFI retry queued.
				handler.removeMessages(TIMEOUT);
				handler.removeMessages(TIMEOUT_CHECK);
				handler.removeMessages(WIFI_SUCCESS);
				handler.removeMessages(DEVICE_ONLINE);
				ip116_connecting_pbar.setVisibility(View.GONE);
				ip116s_next_btn.setVisibility(View.VISIBLE);
				((IP116sNetConfActivity) getActivity())
						.switchFrag("IP116sAPFailedFragment");
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subscribes the onEvent methods for scan results, password replies, network changes and
		// device status; onDestroy unregisters.
		EventBusFactory.getInstance().register(this);
		// Cleared so the first scan list that arrives triggers a fresh password fetch.
		passwd_key = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ftm = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.ip116s_frag_process_set_wifi, null);
		initFindById();
		isChecked = true;
		isChecked2 = true;
		email = MainApplication.mApp.getCache().getUsername();
		pwd = MainApplication.mApp.getCache().getPassword();

		// The first scan request goes out 6 s after the view is built; onResume replaces this
		// message with a single fresh one.
		if (mWifiLists.size() == 0) {
			handler.sendEmptyMessageDelayed(TIMEOUT_GETWIFI, 6000);// 6秒重试一次
		}

		return view;
	}

	/**
	 * Binds the views, wires the listeners and starts in list mode with the manual panel hidden.
	 * The encryption popup's content view is inflated once here and reused by every popup.
	 */
	private void initFindById() {

		ip116s_wifilist_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_wifilist_rlt);
		ip116s_wifilist_pbar = (ProgressBar) view
				.findViewById(R.id.ip116s_wifilist_pbar);
		ip116_connecting_pbar = (ProgressBar) view
				.findViewById(R.id.ip116_connecting_pbar);
		ip116s_process_page_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_page_imgv);

		ip116s_process_set_wifi_tv = (TextView) view
				.findViewById(R.id.ip116s_process_set_wifi_tv);
		ip116s_process_set_pwd_et = (EditText) view
				.findViewById(R.id.ip116s_process_set_pwd_et);
		ip116_ap_pwd_eye_imgbtn = (ImageButton) view
				.findViewById(R.id.ip116_ap_pwd_eye_imgbtn);

		ip116_ap_other=(RelativeLayout) view.findViewById(R.id.ip116_ap_other);
		ip116s_ap_rlt = (RelativeLayout)view.findViewById(R.id.ip116s_ap_rlt);
		ip116_pwd_rlt2=(RelativeLayout) view.findViewById(R.id.ip116_pwd_rlt2);
		ip116s_wifilist_lv = (ListView) view
				.findViewById(R.id.ip116s_wifilist_lv);

		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
		btn_get_wifilist = (Button) view.findViewById(R.id.btn_get_wifilist);

		// OnClick
		ip116s_process_set_wifi_tv.setOnClickListener(this);
		ip116_ap_pwd_eye_imgbtn.setOnClickListener(this);
		btn_get_wifilist.setOnClickListener(this);
		ip116s_next_btn.setOnClickListener(this);

		wifiAdapter = new IP116sWifiAdapter(getActivity(), mWifiLists);
		ip116s_wifilist_lv.setAdapter(wifiAdapter);
		ip116_ap_other.setVisibility(View.GONE);
		ip116s_ap_rlt.setVisibility(View.VISIBLE);
		
		ip116s_ssid_et2 = (EditText) view.findViewById(R.id.ip116s_process_set_ssid_et2);
		ip116s_pwd_et2 = (EditText) view.findViewById(R.id.ip116s_process_set_pwd_et2);
		ip116s_key_tv2 = (TextView)view.findViewById(R.id.ip116s_process_set_key_tv2);
		ip116_ap_pwd_eye_imgbtn2=(ImageButton) view.findViewById(R.id.ip116_ap_pwd_eye_imgbtn2);
		ip116_ap_pwd_eye_imgbtn2.setOnClickListener(this);
		//点击密码加密
		ip116s_key_tv2.setOnClickListener(this);

		//弹出加密列表控件
		final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
		final TextView view1 =(TextView) contxtView.findViewById(R.id.opne_tv);
		final TextView view2 =(TextView) contxtView.findViewById(R.id.wep_tv);
		final TextView view3 =(TextView) contxtView.findViewById(R.id.wpa2_tv);
		final TextView view4 =(TextView) contxtView.findViewById(R.id.wpa_tv);	
			// Each encryption choice records index, shows its label, shows the password row for
			// every choice except OPEN, and closes the popup; the popup exists by then because
			// these rows are only visible inside it.
			view1.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View arg0) {
					index = "OPEN";
					ip116s_key_tv2.setText(getString(R.string.selnevik_nothing));
					ip116_pwd_rlt2.setVisibility(View.GONE);
					popupWindow.dismiss();
		
				}
			});
			view2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					index = "WEP";
					ip116s_key_tv2.setText(getString(R.string.selnevik_wep));
					ip116_pwd_rlt2.setVisibility(View.VISIBLE);
					popupWindow.dismiss();
		
				}
			});
			view4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					index = "WPA";
					ip116s_key_tv2.setText(getString(R.string.selnevik_wpa));
					ip116_pwd_rlt2.setVisibility(View.VISIBLE);
					popupWindow.dismiss();
		
				}
			});	
			view3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					index = "WPA2";
					ip116s_key_tv2.setText(getString(R.string.selnevik_wpa2));
					ip116_pwd_rlt2.setVisibility(View.VISIBLE);
					popupWindow.dismiss();
		
				}
			});
			
			
			// Replaces the fragment as the label's click listener, so a tap opens the popup
			// instead of reaching onClick.
			ip116s_key_tv2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A new popup is built on each tap, as wide as the label and focusable, and
					// dropped directly below it.
					popupWindow = new PopupWindow(contxtView,
							ip116s_key_tv2.getWidth(), LayoutParams.WRAP_CONTENT,true);
					popupWindow.setTouchable(true);
					popupWindow.showAsDropDown(ip116s_key_tv2, 0, 0);
				}
			});
			
			ip116s_wifilist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					// The position indexes mWifiLists, the same list the adapter shows.
					IP116sSSIDInfoSeri ssidinfo = mWifiLists.get(position);
					authMode = mWifiLists.get(position).getWifiAuthMode();
					String ssid_name = ssidinfo.getWifiSsid();
					// The "Others" entry added by parseAPWiFi switches to manual SSID entry; any
					// other entry fills the label and returns to the password field.
					if(ssid_name.equals("Others")){
						ip116_ap_other.setVisibility(View.VISIBLE);
						ip116s_ap_rlt.setVisibility(View.GONE);
						ip116_pwd_rlt2.setVisibility(View.VISIBLE);
						isOtherFlags = true;
					}else{
						isOtherFlags = false;
						ip116s_process_set_wifi_tv.setText(ssid_name);
						ip116s_wifilist_rlt.setVisibility(View.GONE);
						ip116s_process_set_pwd_et.setVisibility(View.VISIBLE);
						showListView = false;
					}
				}

			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An empty field leaves the toggle untouched. Otherwise the input type flips between
		// visible and masked text, and setSelection puts the cursor back at the end of the text.
		case R.id.ip116_ap_pwd_eye_imgbtn:
			String pwd = ip116s_process_set_pwd_et.getText().toString();
			if(pwd==null||pwd.length()==0){
				return;
			}
			
			if (isChecked) {
				ip116s_process_set_pwd_et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				ip116_ap_pwd_eye_imgbtn.setImageResource(R.drawable.aw1c_eye02);
				ip116s_process_set_pwd_et.setSelection(ip116s_process_set_pwd_et.getText().toString().length());
			} else {
				ip116s_process_set_pwd_et
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ip116_ap_pwd_eye_imgbtn.setImageResource(R.drawable.aw1c_eye01);
				ip116s_process_set_pwd_et.setSelection(ip116s_process_set_pwd_et.getText().toString().length());
			}
			isChecked = !isChecked;
			break;
		case R.id.ip116_ap_pwd_eye_imgbtn2:
			String pwd_input = ip116s_pwd_et2.getText().toString();
			if(pwd_input == null||pwd_input.length() ==0){
				return;
			}
			if (isChecked2) {
				ip116s_pwd_et2.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				ip116_ap_pwd_eye_imgbtn2.setImageResource(R.drawable.aw1c_eye02);
				ip116s_pwd_et2.setSelection(ip116s_pwd_et2.getText().toString().length());
			} else {
				ip116s_pwd_et2
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ip116_ap_pwd_eye_imgbtn2.setImageResource(R.drawable.aw1c_eye01);
				ip116s_pwd_et2.setSelection(ip116s_pwd_et2.getText().toString().length());
			}
			isChecked2 = !isChecked2;
			break;
		// Toggles between the list and the password field; while no scan has arrived, a spinner
		// stands in for the list.
		case R.id.ip116s_process_set_wifi_tv:
			if (!showListView) {
				ip116s_wifilist_rlt.setVisibility(View.VISIBLE);
				ip116s_process_set_pwd_et.setVisibility(View.GONE);

				if (mWifiLists.size() > 0) {
					ip116s_wifilist_lv.setVisibility(View.VISIBLE);
					ip116s_wifilist_pbar.setVisibility(View.GONE);
				} else {
					ip116s_wifilist_lv.setVisibility(View.GONE);
					ip116s_wifilist_pbar.setVisibility(View.VISIBLE);
				}
				showListView = true;
			} else {
				ip116s_wifilist_rlt.setVisibility(View.GONE);
				ip116s_process_set_pwd_et.setVisibility(View.VISIBLE);
				showListView = false;
			}
			break;
		// Leaves manual entry and returns to the list panel.
		case R.id.btn_get_wifilist:
			ip116_ap_other.setVisibility(View.GONE);
			ip116s_ap_rlt.setVisibility(View.VISIBLE);
			ip116_pwd_rlt2.setVisibility(View.GONE);
			isOtherFlags = false;
			break;
		case R.id.ip116s_next_btn:
			// Focus moves to the manual password field, so the list-mode password field loses
			// focus.
			ip116s_process_set_pwd_et.clearFocus();//取消密码输入框焦点
			
			// 隐形控件获取光标
			ip116s_pwd_et2.setFocusable(true);
			ip116s_pwd_et2.setFocusableInTouchMode(true);
			ip116s_pwd_et2.requestFocus();
			ip116s_pwd_et2.findFocus();
			String Ssid = "", Password = "";
			// In manual mode authMode becomes the shown label text, such as the string for WPA2,
			// not the index value.
			if(isOtherFlags){
				Ssid = ip116s_ssid_et2.getText().toString();
				Password = ip116s_pwd_et2.getText().toString();
				authMode = ip116s_key_tv2.getText().toString();
			}else{
				Ssid = ip116s_process_set_wifi_tv.getText().toString();
				Password = ip116s_process_set_pwd_et.getText().toString();
			}
			
			// An empty SSID aborts before anything is sent or any timer is armed.
			if(Ssid==null || Ssid.equals("")){
				return;
			}
			if(Password==null || Password.equals("")){
				authMode = "OPEN";
				Password = "";
			}
			
			String userKey = MainApplication.mApp.getCache().getUsername();
			
			NativeAgent.getInstance().sendWiFiSet(0, Ssid, Password, authMode, userKey);
			// Failure fires at 60 s unless DEVICE_ONLINE comes first; SSID polling begins at 30 s.
			handler.sendEmptyMessageDelayed(TIMEOUT, 60000);
			handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 30000);
			Countdown = true;
			ip116_connecting_pbar.setVisibility(View.VISIBLE);
			ip116s_next_btn.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// onStop removed every message, so the checks are re-armed with shorter delays: 2 s and 40
		// s. TIMEOUT_GETWIFI is re-armed while no list is held.
		if (Countdown) {
			handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 2000);
			handler.sendEmptyMessageDelayed(TIMEOUT, 40000);
		}
		if (mWifiLists.size() == 0) {
			// Removing first keeps two retry chains from running when onCreateView already posted
			// one.
			handler.removeMessages(TIMEOUT_GETWIFI);
			handler.sendEmptyMessageDelayed(TIMEOUT_GETWIFI, 6000);// 6秒重试一次
		}
	}

	/**
	 * Two kinds of message arrive here: scan results, recognized by the "scan_result_array" text,
	 * and the password reply. Both nest JSON as strings, with message holding response, which
	 * holds the fields.
	 */
	public void onEvent(MediaMsgEvent event) {
		String message_string = event.getMsg();
		if (message_string.contains("scan_result_array")) {
			parseAPWiFi(message_string);
		} else {
			try {
				JSONObject outjson;
				outjson = new JSONObject(message_string);
				String mess = outjson.getString("message");
				JSONObject respJson;
				respJson = new JSONObject(mess);
				String resp = respJson.getString("response");
				JSONObject appResp = new JSONObject(resp);
				String passwd = appResp.getString("passwd");
				passwd_key = passwd;
				if (passwd_key != null) {
					passwd_key = passwd_key.replaceAll("/", "_");
				}
			} catch (JSONException e) {
				String errorMessage = e.getMessage();
				// A reply without the expected nesting or passwd field is only logged, and
				// passwd_key keeps its old value.
				Log.e("tag", "errorMessage = " + errorMessage);
			}

		}
	}

	/**
	 * Reads device_id and caches it, then builds one entry per scan item. An item without a
	 * non-empty ssid is dropped, and an rssi is parsed only when present.
	 */
	public void parseAPWiFi(String message) {
		try {
				JSONObject outjson;
				outjson = new JSONObject(message);
				String mess = outjson.getString("message");
				JSONObject respJson;
				respJson = new JSONObject(mess);
				String resp = respJson.getString("response");
				JSONObject appResp = new JSONObject(resp);

				deviceId = appResp.getString("device_id");
				MainApplication.mApp.getCache().setIP116DeviceId(deviceId);

				String scan_result_array = appResp.getString("scan_result_array");
				JSONArray scanArray = new JSONArray(scan_result_array);

				final List<IP116sSSIDInfoSeri> scanList = new ArrayList<IP116sSSIDInfoSeri>();
				for (int i = 0, len = scanArray.length(); i < len; i++) {

					String ssid = scanArray.getString(i);

					// Each scan item is itself a JSON string, so it is parsed again and its keys
					// are read in any order.
					JSONObject ssidobj = new JSONObject(ssid);
					Iterator iterator = ssidobj.keys();

					IP116sSSIDInfoSeri ssidinfo = new IP116sSSIDInfoSeri();

					while (iterator.hasNext()) {
						String json_key = iterator.next().toString();
						String json_value = ssidobj.getString(json_key);
						if (json_key.equals("ssid")) {
							if (json_value != null && json_value.length() != 0) {
								ssidinfo.setWifiSsid(json_value);
							}
						} else if (json_key.equals("rssi")) {
							if (json_value != null && json_value.length() != 0) {
								ssidinfo.setWifiSingnal(Integer
										.valueOf(json_value));
							}
						} else if (json_key.equals("auth_mode")) {
							if (json_value != null && json_value.length() != 0) {
								ssidinfo.setWifiAuthMode(json_value);
							}
						}

					}
					if (ssidinfo.getWifiSsid() != null) {
						scanList.add(ssidinfo);
					}
				}
				
				// The manual-entry row always joins the list with signal 0, so it sorts by that
				// value. Example: signals -40 and -70 sort as Others, -40, -70.
				IP116sSSIDInfoSeri ssidinfo = new IP116sSSIDInfoSeri();
				ssidinfo.setWifiSsid("Others");
				ssidinfo.setWifiSingnal(0);
				ssidinfo.setWifiAuthMode("");
				scanList.add(ssidinfo);
				
				if (scanList.size() > 0) {
					sortAccountList(scanList);
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The list is swapped on the UI thread because the adapter holds and
							// reads the same list.
							mWifiLists.clear();
							mWifiLists.addAll(scanList);
							wifiAdapter.setData(mWifiLists);
							wifiAdapter.notifyDataSetChanged();
							ip116s_wifilist_lv.setVisibility(View.VISIBLE);
							ip116s_wifilist_pbar.setVisibility(View.GONE);

							// Only the first list sends the fetch, with the username and the
							// current Unix time in seconds; later lists skip it once passwd_key is
							// set.
							if (passwd_key == null) {
								NativeAgent.getInstance().onGetPasswdFetch(
										email,
										System.currentTimeMillis() / 1000L);
							}

						}
					});
				}


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * During a countdown, a connected network that is not a "WiFi Cam" SSID starts registration at
	 * once instead of waiting for the next TIMEOUT_CHECK.
	 */
	public void onEvent(NetworkChangeEvent netEvent) {
		if (!Countdown) {
			return;
		}

		boolean netConnect = netEvent.isConnected;
		if (netConnect && !CheckCurrentSSID()) {

			isstatus = true;
			handler.sendEmptyMessage(WIFI_SUCCESS);

		} else {

			isstatus = false;
		}
	}

	/**
	 * Sorts in place by signal, strongest first; the comparator returns 1 when the first entry is
	 * weaker. Collections.sort is stable, so equal signals keep their scan order.
	 */
	public synchronized void sortAccountList(List<IP116sSSIDInfoSeri> ssidinfo) {

		if (ssidinfo == null || ssidinfo.size() <= 0) {
			return;
		}
		Collections.sort(ssidinfo, new Comparator<IP116sSSIDInfoSeri>() {

			@Override
			public int compare(IP116sSSIDInfoSeri wifiinfo1,
					IP116sSSIDInfoSeri wifiinfo2) {
				int result = 0;
				int wifisingal_1 = wifiinfo1.getWifiSingnal();
				int wifisingal_2 = wifiinfo2.getWifiSingnal();

				if (wifisingal_1 < wifisingal_2) {
					result = 1;
				} else if (wifisingal_1 > wifisingal_2) {
					result = -1;
				}
				return result;
			}
		});
	}

	/**
	 * Acts only during a countdown and after a scan has supplied deviceId. The account found for
	 * the event's device id is reported online when getOnline() is 1, and DEVICE_ONLINE follows
	 * 500 ms later.
	 */
	public void onEvent(ResponseMessageIP116Event event) {

		if (!Countdown) {
			return;
		}
		if (deviceId == null || deviceId.length() == 0) {
			return;
		}
		String deviceId_localRoad = event.getDeviceId();
		int online = MainApplication.AccountManager
				.getAccount(deviceId_localRoad).getOnline();

		if (online == 1) {
			handler.sendEmptyMessageDelayed(DEVICE_ONLINE, 500);
		}

	}

	/**
	 * Builds the add-device URL from the username, device id, time zone and auth string, then
	 * sends it as an HTTPS GET through the app's SSL socket factory.
	 */
	private void addDevice(String deviceid) {
		if (isAdd)
			return;
		isAdd = true;

		final String	email = MainApplication.mApp.getCache()
		.getUsername();
		MainApplication.mApp.getCache().getPassword();
		String time_zone = TimeZone.getDefault().getID();
		// The zone id has "/" replaced, for example "Europe/Oslo" becomes "Europe-Oslo".
		time_zone = time_zone.replace("/", "-");
		String authstring = SystemUtility.AM_AUTH_ADMIN;
		// With a fetched key the auth string is the admin constant, a colon and the key; without
		// one it is the constant alone.
		if (passwd_key != null && !passwd_key.isEmpty()) {
			authstring = authstring + ":" + passwd_key;
		}
		NativeAgent.destroyMqtt(deviceid);

		String url = SystemUtility
				.addDevice2(email, deviceid,
						time_zone, authstring, "", "", "");
		MySSLSocketFactory sslSocketFactory = SystemUtility
				.getMySSLSocketFactory();

		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(sslSocketFactory);

		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Success marks the AP add as done for the host activity and posts a device-list
				// reload, which can lead to the online event.
				IP116sNetConfActivity.is_AP_ADD_OK = true;
				final String password = MainApplication.mApp.getCache()
						.getPassword();
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),
						email, password));

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Clearing the guard lets the next 2.5 s WIFI_SUCCESS tick send the request again.
				isAdd = false;
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stops all timers while hidden. onResume restores the countdown ones and the wifi-list retry.
		handler.removeCallbacksAndMessages(null);
	}

	public void onEvent(EventMessage eventCmd) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Returns true only when a network is active, Wi-Fi is on, and the connected SSID contains
	 * "WiFi Cam"; contains() also matches the quoted form getSSID returns. Any exception, such as
	 * a detached fragment, returns false, which callers read as having left that network.
	 */
	private boolean CheckCurrentSSID() {
		boolean status = false;

		try {
			wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			if (isNetworkAvailable()){
				if (wifiManager.isWifiEnabled()){
					WifiInfo conwifinfo = wifiManager.getConnectionInfo();

					String name = conwifinfo.getSSID();

					if(name != null && name.contains("WiFi Cam")){
						status = true;
					}
				}
			}
		} catch (Exception e) {

		}
		return status;
	}

	/**
	 * True only when an active network exists and reports itself connected; any failure returns
	 * false.
	 */
	private boolean isNetworkAvailable() {
		boolean status = false;

		try {
			//Get Network State
			ConnectivityManager connectivity = (ConnectivityManager)getActivity().
			                             getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				status = true;
			}
		} catch (Exception e) {

		}

		return status;
	}
}
