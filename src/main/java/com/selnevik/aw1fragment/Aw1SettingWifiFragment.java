/*
 * Shows the device's current Wi-Fi network and a list of networks it has scanned, and lets the
 * user switch to one by entering a password. Each view creation opens an uploading indicator and
 * asks the device for its networks. The event-bus handler then fills the list from a scan reply
 * (cmd 1008), sorted by signal strength, and updates the current network from a status reply (cmd
 * 1001). Picking a network opens a password dialog whose confirm button sends the new credentials.
 * It also sets isChangeWifi, so a later status reply compares the reported network with the
 * remembered one and shows a success or failure notice. The list footer opens a separate fragment
 * for entering another network, and isOthers carries that fact back to the next onCreateView.
 */
package com.selnevik.aw1fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.adapter.AW1WifiAdapter;
import com.selnevik.aw1.object.Aw1SSIDInfoSeri;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.SelnevikDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aw1SettingWifiFragment extends SelnevikBaseFragment implements
		View.OnClickListener {

	private View footview;
	private ListView mWifiListView;
	private AW1WifiAdapter wifiAdapter;
	private RelativeLayout otherRl;
	private FragmentManager fm;
	private FragmentTransaction ft;

	private Dialog Build = null;
	private TextView nameEdit;
	private EditText pwdEdit;
	private ImageView eyeBtn;
	private Button yesBtn;
	private Button noBtn;
	private Dialog mDialog;
	/**
	 * True while the password is masked, so the first eye tap reveals it; it is reset to true each
	 * time the dialog opens.
	 */
	private boolean isEye;
	private TextView currentSsidText;
	/**
	 * The network name cached when the view was created; it changes only when a status reply shows
	 * a different network after a switch. A network that differs from it counts as a successful
	 * change.
	 */
	private String currenSsid;
	private List<Aw1SSIDInfoSeri> mWifiLists = new ArrayList<Aw1SSIDInfoSeri>();
	private String currentGid;
	/**
	 * Set when a switch is requested, here or through the other-network screen, and cleared only
	 * by a status reply that carries a large enough time value, so earlier replies do not end the
	 * wait.
	 */
	private boolean isChangeWifi = false;
	/**
	 * Survives while the other-network fragment is on the back stack, because replace with
	 * addToBackStack keeps this instance and runs onCreateView again when it is popped.
	 */
	private boolean isOthers = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Closes the password dialog when the fragment stops, so it is not left open over another
		// screen.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The flag is consumed here so only the first view creation after returning from the
		// other-network screen uses the 80000 value; every other creation uses 60000.
		if (isOthers) {
			isOthers = false;
			SelnevikDialog.showUploading.show(80000);
		}else{
			SelnevikDialog.showUploading.show(60000);
		}
		fm = getActivity().getSupportFragmentManager();
		ft = fm.beginTransaction();
		View view = inflater.inflate(R.layout.aw1_fragment_setting_wifi, null);
		currentGid = getCache().getAW1Gid();
		currenSsid = mMemoryCache.get(currentGid + "ssid");
		// The request goes out before the views are bound, but its reply is delivered through
		// onEventMainThread, so the list and text fields exist by the time it is handled.
		sendGetAW1Wifi();
		initView(view);
		initActionTitle();
		return view;
	}

	private void initActionTitle() {
		RelativeLayout mTitltRl = (RelativeLayout) getActivity().findViewById(
				R.id.action_title_background);
		mTitltRl.setBackgroundColor(getResources().getColor(
				R.color.aw1_login_bg));
		ImageButton mLeft = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton mRight = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		TextView mCenter = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		mCenter.setVisibility(View.VISIBLE);
		mCenter.setTextColor(getResources().getColor(com.chuango.ox.R.color.white));
		mCenter.setText(R.string.aw1s_others_wifi_selection);
		mLeft.setImageResource(R.drawable.smanso_ic_back);
		mLeft.setColorFilter(getResources().getColor(R.color.white));
		mRight.setVisibility(View.GONE);
		mLeft.setOnClickListener(this);

	}

	private void initView(View view) {
		currentSsidText = (TextView) view.findViewById(R.id.text_curren_wifi);
		currentSsidText.setText(currenSsid);
		mWifiListView = (ListView) view.findViewById(R.id.list_wifilist);
		wifiAdapter = new AW1WifiAdapter(getActivity(), mWifiLists);
		footview = LayoutInflater.from(getActivity()).inflate(
				R.layout.aw1_setting_wifi_footview, null);
		otherRl = (RelativeLayout) footview.findViewById(R.id.foot_rl_others);
		otherRl.setOnClickListener(this);
		// The footer is added as non-selectable, so list item clicks reach only real networks and
		// their positions index mWifiLists directly; the footer responds through its own otherRl
		// listener.
		mWifiListView.addFooterView(footview, null, false);
		mWifiListView.setVisibility(View.GONE);
		mWifiListView.setAdapter(wifiAdapter);
		mWifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// the selected network is already the current one
				if (mWifiLists.get(position).getSsidName()
						.equals(currentSsidText.getText().toString())) {
				} else {
					// The name is checked again for empty or unchanged, so blank entries and the
					// current network never open the password dialog.
					Aw1SSIDInfoSeri s = mWifiLists.get(position);
					String ssid_name = s.getSsidName();
					if (ssid_name != null && ssid_name.length() != 0
							&& !ssid_name.equals(currentSsidText.getText().toString())) {
						showWifiConnect(s);
					}
				}
			}
		});
		RelativeLayout rl_others = (RelativeLayout) view
				.findViewById(R.id.rl_others);
		rl_others.setOnClickListener(this);
	}

	private void showWifiConnect(Aw1SSIDInfoSeri s) {
		mDialog = new Dialog(getActivity(), R.style.dialog);
		Window window = mDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.aw1s_dialog_choose_wifi);

		nameEdit = (TextView) mDialog.findViewById(R.id.edit_name);
		pwdEdit = (EditText) mDialog.findViewById(R.id.edit_pwd);
		eyeBtn = (ImageView) mDialog.findViewById(R.id.btn_eye);
		yesBtn = (Button) mDialog.findViewById(R.id.btn_right);
		noBtn = (Button) mDialog.findViewById(R.id.btn_left);

		// Each dialog starts masked with an empty password and the chosen network's name, whatever
		// state the previous dialog was left in.
		isEye = true;
		pwdEdit.setText("");
		nameEdit.setText(s.getSsidName());
		
		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		eyeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = pwdEdit.getText().toString();
				// After the input type changes, the cursor is moved to the end of the text so
				// typing continues after what is already entered.
				if (isEye) {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeBtn.setImageResource(R.drawable.aw1c_eye02);
					if (pwd != null || pwd.length() != 0) {
						pwdEdit.setSelection(pwdEdit.getText().toString()
								.length());
					}
				} else {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeBtn.setImageResource(R.drawable.aw1c_eye01);
					if (pwd != null || pwd.length() != 0) {
						pwdEdit.setSelection(pwdEdit.getText().toString()
								.length());
					}
				}
				isEye = !isEye;
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString();
				String pwd = pwdEdit.getText().toString();
				// The dialog is closed and a longer indicator started before isChangeWifi is set,
				// so the next qualifying status reply decides between the success and failure
				// notice.
				sendSetAW1Wifi(name, pwd);
				mDialog.dismiss();
				SelnevikDialog.showUploading.show(80000);
				isChangeWifi = true;
			}
		});
		mDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_menuAndback:
			fm.popBackStack();
			break;
		case R.id.foot_rl_others:
			// Both flags are set before leaving, so the return gets the longer indicator and the
			// first status reply after the other screen's change is judged as a switch.
			isOthers = true;
			isChangeWifi = true;
			Aw1SettingWifiOtherFragment se = new Aw1SettingWifiOtherFragment();
			ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, se);
			ft.addToBackStack(null);
			ft.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		fm.popBackStack();
		return true;
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		String JSONObjStr = event.getMsg();
		JSONObject JSONObj;
		try {
			JSONObj = new JSONObject(JSONObjStr);
			int cmdId = JSONObj.getInt("cmd");
			JSONObject msg_obj = (JSONObject) JSONObj.get("msg");
			switch (cmdId) {
			case 1001:
				// current network of the device
				String curren_ssid = msg_obj.getString("ssid");
				// The time value gates the verdict: while a switch is pending, only a reply with
				// time above 1000000000 is judged and clears the flag, and a smaller value leaves
				// the wait open.
				int time = msg_obj.getInt("time");
				currentSsidText.setText(curren_ssid);
				mWifiListView.setVisibility(View.VISIBLE);
				SelnevikDialog.showUploading.close();
				if (isChangeWifi) {
					if (time > 1000000000) {
						// The same network as before means the switch failed; a different one
						// means it worked, and currenSsid moves to the new name so the next
						// comparison starts from there.
						if (curren_ssid.equals(currenSsid)) {
							showAW1Build(R.string.selnevik_toast_wangluoqiehuanshibai);
						} else {
							currenSsid = curren_ssid;
							showAW1Build(R.string.selnevik_toast_wangluoqiehuangchenggong);
						}
						isChangeWifi = false;
					}
				}
				break;
			case 1008:
				// scanned networks
				mWifiListView.setVisibility(View.VISIBLE);
				// "ap_ssid" holds the network array as a JSON string, not as a nested array, so it
				// is parsed a second time. The old list is cleared first so each scan replaces the
				// previous one.
				String wifi = msg_obj.getString("ap_ssid");
				JSONArray array = new JSONArray(wifi);
				mWifiLists.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String ssid_name = obj.getString("ssid");
					int signal = obj.getInt("rssi");
					int authmode = obj.getInt("authmode");
					Aw1SSIDInfoSeri ssidinfoseri = new Aw1SSIDInfoSeri();
					ssidinfoseri.setSsidName(ssid_name);
					ssidinfoseri.setSsidSignal(signal);
					ssidinfoseri.setAuthMode(authmode);
					mWifiLists.add(ssidinfoseri);
				}
				// strongest signal first
				Collections.sort(mWifiLists, new Comparator<Aw1SSIDInfoSeri>() {

					@Override
					public int compare(Aw1SSIDInfoSeri s1, Aw1SSIDInfoSeri s2) {
						// Descending by rssi: a network at -40 sorts above one at -70, and
						// Collections.sort is stable, so equal signals keep the device's order.
						if (s1.getSsidSignal() < s2.getSsidSignal()) {
							return 1;
						}
						if (s1.getSsidSignal() > s2.getSsidSignal()) {
							return -1;
						}
						return 0;
					}
				});
				wifiAdapter.notifyDataSetChanged();
				SelnevikDialog.showUploading.close();
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a string resource ID; setText(int) resolves it to the notice text. Any notice still
	 * open is dismissed first, so only one shows at a time.
	 */
	public void showAW1Build(int id) {
		if (Build != null) {
			Build.dismiss();
		}
		Build = new Dialog(mContext, R.style.dialog);
		Build.show();
		Window window = Build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_pushmsg_dialog);
		Build.setCanceledOnTouchOutside(false);

		TextView pushMsgName = (TextView) Build.findViewById(R.id.pushmsg_name);
		TextView pushMsgTime = (TextView) Build.findViewById(R.id.pushmsg_time);
		pushMsgName.setText(getString(R.string.selnevik_reminder));
		pushMsgName.setTextSize(18);
		pushMsgName.getPaint().setFakeBoldText(true);
		pushMsgTime.setText(id);

		Button cancel = (Button) Build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Build.dismiss();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving the bus stops replies from reaching views that no longer exist.
		EventBusFactory.getInstance().unregister(this);
	}

}
