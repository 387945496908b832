/*
 * Takes a device id typed into one of two fields and registers it to the cached user through an
 * HTTPS GET whose URL SystemUtility.addDevice2 builds. The first button sends group "903" and the
 * second "130", both with AM_AUTH_ADVANCE and a fixed range string. A long press on the first
 * button sends AM_AUTH_ADMIN with an empty range. A successful response posts a GetDeviceList
 * event with the activity, username and password; a failed one is only logged. Every click or long
 * press reads the password from the cache again before its request.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.GetDeviceList;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.util.TimeZone;

import org.apache.http.Header;

/**************************************************************
 * 扫描后跳转页面
 * 包含：1、添加aw1 
 *       2、添加IPC设备
**************************************************************/
public class AddEquipmentFragment extends SelnevikBaseFragment implements View.OnClickListener{
	private final static Log LOG = Log.getLog();
	private View view;
	private EditText equipment_gid;
	private EditText ipc_gid;
	private Button add_aw1_btn;
	private Button add_ipc_btn;
	private FragmentManager ftm;
	
	/**
	 * Written just before each request and read later in the success callback. A newer click
	 * overwrites it for any request still waiting for its response.
	 */
	private String mPassword;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_add_equipment, null);
		ftm = getActivity().getSupportFragmentManager();
		//初始化标题栏
		initActionTitle();
		//初始化控件
		initView();
		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initActionTitle(){
		//设置标题布局是显示的
		RelativeLayout action_center2 = (RelativeLayout) getActivity().findViewById(R.id.action_center2);
		// This page uses the centred title block and hides the left one. A previous page may have
		// left either in another state, so both are set here.
		action_center2.setVisibility(View.VISIBLE);
		//设置左边标题是隐藏的
		LinearLayout title_conent1 = (LinearLayout) getActivity().findViewById(R.id.title_conent1);
		title_conent1.setVisibility(View.GONE);
		final ImageButton menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setText(R.string.app_name);
		
		menu.setImageResource(R.drawable.smanso_ic_back);
		menu.setColorFilter(getResources().getColor(R.color.white));
		// An anonymous listener is used instead of this, so back-button clicks never reach onClick
		// below, whose switch has no case for them.
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showToggle();
			}
		});
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		LinearLayout lanmode_ly = (LinearLayout) view.findViewById(R.id.LanMode_ly);
		LinearLayout add_equipment_ly = (LinearLayout) view.findViewById(R.id.add_equipment_ly);
		// The layout holds two panels, and this page shows only the add-equipment one.
		lanmode_ly.setVisibility(View.GONE);
		add_equipment_ly.setVisibility(View.VISIBLE);
		equipment_gid = (EditText) view.findViewById(R.id.add_equipment);
		add_aw1_btn = (Button) view.findViewById(R.id.add_aw1_equipment);
		ipc_gid = (EditText) view.findViewById(R.id.add_equipment_ipc);
		add_ipc_btn = (Button) view.findViewById(R.id.add_aw1_equipment_ipc);
		add_aw1_btn.setOnClickListener(this);
		add_ipc_btn.setOnClickListener(this);
		
		// Returning true consumes the long press, so the normal click, and with it addDevice, does
		// not also fire on release.
		add_aw1_btn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				String email = mApp.getCache().getUsername();
				mPassword = mApp.getCache().getPassword();
				String deviceid = equipment_gid.getText().toString();
				// Reads the same id field as the short press, but goes through addDevice2, which
				// requests AM_AUTH_ADMIN.
				addDevice2(email, deviceid, "903");
				ToastUtil.showToast("ture");
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		String email = mApp.getCache().getUsername();
		mPassword = mApp.getCache().getPassword();
		switch(v.getId()){
		case R.id.add_aw1_equipment:
			// The field text is sent as typed, so an empty field is passed on as an empty id.
			String deviceid = equipment_gid.getText().toString();
			addDevice(email, deviceid, "903");
			break;
		case R.id.add_aw1_equipment_ipc:
			String deviceid_ipc = ipc_gid.getText().toString();
			addDevice(email, deviceid_ipc, "130");
			
			break;
		}
	}
	
	
	private void addDevice(String email, String deviceid, String group) {
		// Slashes in the zone id are turned into dashes, for example Europe/Oslo becomes
		// Europe-Oslo.
		String timeZone = TimeZone.getDefault().getID();
		timeZone = timeZone.replace("/", "-");
		
		String addDevice2URL = SystemUtility.addDevice2(email, deviceid, "", group,
				SystemUtility.AM_AUTH_ADVANCE, "20150510-20500510", "", "");
		
		MySSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
		// Each request gets a new client that opens its HTTPS connection with the socket factory
		// from SystemUtility.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(socketFactory);
		// get returns at once, and one of the two callbacks below runs later with the response.
		client.get(addDevice2URL, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				// A null body is logged as an empty string; otherwise the bytes are decoded with
				// the platform default charset.
				LOG.e("Push getDeviceList11" + (responseBody == null ? "" : new String(responseBody)));
				// getActivity() is read only when the response arrives, so it is null if the
				// fragment has been detached by then.
				EventBusFactory.postEvent(new GetDeviceList(getActivity(), email,
						mPassword));

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LOG.e("Push getDeviceList1" + (responseBody == null ? "" : new String(responseBody)));
			}
		});
	}
	
	/**
	 * 以管理员权限添加设备
	 */
	private void addDevice2(String email, String deviceid, String group){
		// Same request as addDevice, but with AM_AUTH_ADMIN and an empty range string.
		String addDevice2URL = SystemUtility.addDevice2(email, deviceid, "", group,
				SystemUtility.AM_AUTH_ADMIN, "", "", "");
		MySSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(socketFactory);
		client.get(addDevice2URL, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				LOG.e("Push getDeviceList11" + (responseBody == null ? "" : new String(responseBody)));
				// Posted on the same success path as in addDevice, with the password from the most
				// recent click.
				EventBusFactory.postEvent(new GetDeviceList(getActivity(), email,
						mPassword));

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The failure is only logged; no event is posted and the user sees nothing.
				LOG.e("Push getDeviceList1" + (responseBody == null ? "" : new String(responseBody)));
			}
		});
	}
}
