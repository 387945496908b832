/*
 * Shows the add-device menu and routes each choice. Two rows start network-configuration
 * activities, the scan image puts CaptureFragment into content_frame, and the wdb80 row starts
 * AddDeviceActivity for a result. The activity-owned title bar is restyled each time the view is
 * created. The back button, the hidden right button and onBack all end in showToggle.
 */
package com.selnevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.activity.Aw1NetConfActivity;
import com.selnevik.ip116.IP116sNetConfActivity;
import com.belrazo.activity.AddDeviceActivity;

/**************************************************************
 * 添加设备子界面(右侧布局)
 * 包含：1、添加db20设备
 *       2、添加ip116设备
 *       3、扫码添加设备
 *       4、添加wdb80设备
**************************************************************/
public class AddDevicesFragment extends SelnevikBaseFragment implements View.OnClickListener {

	/** 放置该页面所有view的view */
	private View view;
	/** Fragment管理器 */
	private FragmentManager ftm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once the fragment is attached in onCreate, and reused by onClick to start
		// transactions.
		ftm = getActivity().getSupportFragmentManager();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the FragmentManager adds the returned view to the container.
		view = inflater.inflate(R.layout.selnevik_frag_add_devicestype, null);
		initActionTitle();
		hideMainBottom();
		// Kept as locals because each row only needs its listener; every click then goes through
		// onClick's id switch.
		RelativeLayout aw1 = (RelativeLayout) view.findViewById(R.id.add_db20_device_rl);
		RelativeLayout ip116 = (RelativeLayout) view.findViewById(R.id.add_ip116_device_rl);
		ImageView ipc = (ImageView) view.findViewById(R.id.addDeviceTDC);
		RelativeLayout wdb80 = (RelativeLayout) view.findViewById(R.id.add_wdb80_device_rl);
		wdb80.setOnClickListener(this);
		aw1.setOnClickListener(this);
		ip116.setOnClickListener(this);
		ipc.setOnClickListener(this);
		return view;
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initActionTitle(){
		setActionTitle();
		RelativeLayout bg = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
		bg.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
		ImageButton menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		menu.setImageResource(R.drawable.smanso_ic_back);
		menu.setColorFilter(getResources().getColor(R.color.white));
		menu.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.selnevik_main_add_device);
		title.setTextColor(getResources().getColor(R.color.white));
		// This right-hand button is shared with other pages, so its image, tint and listener are
		// reset here even though it is hidden. A click on it is handled like the back button.
		ImageButton ip116 = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		ip116.setImageResource(R.drawable.aw1_net_delete_close);
		ip116.setVisibility(View.GONE);
		ip116.setColorFilter(getResources().getColor(R.color.white));
		ip116.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handler runs first for every click, before the id switch below.
		super.onClick(v);
		// A transaction is begun on every click, but only the scan branch commits it; the other
		// branches start activities or call showToggle.
		FragmentTransaction ft = ftm.beginTransaction();
		switch(v.getId()){
		case R.id.add_db20_device_rl:
			Intent intent = new Intent(getActivity(), Aw1NetConfActivity.class);
			startActivity(intent);
			break;
		case R.id.add_ip116_device_rl:
			Intent intent1 = new Intent(getActivity(), IP116sNetConfActivity.class);
			startActivity(intent1);
			break;
		case R.id.addDeviceTDC:
			ft.replace(R.id.content_frame, new CaptureFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.add_wdb80_device_rl:
			Intent wdb80 = new Intent(getActivity(), AddDeviceActivity.class);
			// Request code 2 comes back as requestCode in onActivityResult below.
			startActivityForResult(wdb80, 2);
			break;
		case R.id.action_right_right_image:
		case R.id.action_menuAndback:
			showToggle();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes the page through onBack only when the result code equals the request code. For
		// the wdb80 request (2), a result code of 2 closes it, while RESULT_OK (-1) or
		// RESULT_CANCELED (0) leave the page open.
		if (requestCode == resultCode) {
			onBack();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume, since a page opened from here may have changed the title bar.
		showActionTitle();
		setTouchModeAboveNone();
	}
	
	@Override
	public boolean onBack() {
		// Always returns true after toggling, reporting Back as handled by this fragment.
		showToggle();
		return true;
	}
}
