/*
 * Lets the user pick how the device displays dates (three orderings of year, month and day) and
 * push the phone's current time zone to the device. Start-up values come from mMemoryCache under
 * keys built from the current gid plus "tz_name" or "tm_fm". The chosen date order lives in index
 * and is sent only when the title's confirm button is pressed, after which the fragment pops
 * itself. The time zone goes out right after its confirmation dialog, and the device's reply
 * arrives through the event bus that this fragment joins in onCreate and leaves in onDestroy. A
 * "success" reply caches the sent zone ID and shows a notice dialog.
 */
package com.selnevik.aw1fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.custom.view.DeviceTimeWheelPopupWindow;
import com.selnevik.fragment.SelnevikBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Aw1SettingTimeFragment extends SelnevikBaseFragment implements
		View.OnClickListener {

	private RelativeLayout mSyncTimeRl;
	private RelativeLayout mDateFormatRl;
	private RelativeLayout mTitlt_rl;
	private TextView mDateFormat;
	private TextView mSyncTime;
	private FragmentManager fm;
	/**
	 * Position in dateList of the chosen date order, kept between 0 and 2 by the clamp in initView
	 * and by whatever the wheel popup reports back.
	 */
	private int index = 0;
	private DeviceTimeWheelPopupWindow DeviceWindow;
	private String dataFormat = "yyyy/MM/dd";
	private String timeZoneID;
	private List<String> dateList = new ArrayList<String>();
	private String tz_name;
	/**
	 * Static, so one notice dialog is shared by every instance of this fragment; it is dismissed
	 * before a new one is built and cleared in onDestroy.
	 */
	private static Dialog Build;
	private String currentGid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		View view = inflater.inflate(R.layout.aw1_fragment_setting_time, null);
		currentGid = getCache().getAW1Gid();
		// Per-device cache key: the gid with the suffix appended, so each device keeps its own
		// time zone name.
		tz_name = mMemoryCache.get(currentGid + "tz_name");
		initView(view);
		initActionTitle();
		return view;
	}

	private void initActionTitle() {
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(
				R.id.action_title_background);
		mTitlt_rl.setBackgroundColor(getResources().getColor(
				R.color.aw1_login_bg));
		ImageButton mLeft = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton mRight = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		TextView mCenter = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		mCenter.setVisibility(View.VISIBLE);
		mCenter.setTextColor(getResources().getColor(com.chuango.ox.R.color.white));
		mCenter.setText(R.string.aw1s_ip116_time);
		mLeft.setImageResource(R.drawable.aw1c_close);
		mLeft.setColorFilter(getResources().getColor(R.color.white));
		mRight.setImageResource(R.drawable.aw1s_sure);
		mRight.setVisibility(View.VISIBLE);
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);

	}

	private void initView(View view) {
		mSyncTimeRl = (RelativeLayout) view.findViewById(R.id.rl_sync_time);
		mSyncTimeRl.setOnClickListener(this);
		mSyncTime = (TextView) view.findViewById(R.id.text_sync_time_value);
		mSyncTime.setText(tz_name);
		// The cached zone name is put into the text view but the view is hidden, so the row shows
		// only its label.
		mSyncTime.setVisibility(View.GONE);
		mDateFormatRl = (RelativeLayout) view.findViewById(R.id.rl_date_format);
		mDateFormatRl.setOnClickListener(this);
		mDateFormat = (TextView) view.findViewById(R.id.text_date_format_value);
		String year = getResources().getString(R.string.selnevik_year);
		String month = getResources().getString(R.string.selnevik_month);
		String day = getResources().getString(R.string.selnevik_day);
		// The order of these adds fixes what each index means: 0 is year/month/day, 1 is
		// month/day/year, 2 is day/month/year, matching the index the confirm button sends.
		dateList.add(year + " / " + month + " / " + day);
		dateList.add(month + " / " + day + " / " + year);
		dateList.add(day + " / " + month + " / " + year);

		// With no cached format, index stays 0 and the format text keeps whatever the layout gives
		// it; a cached "1" shows month/day/year, and a cached "7" is clamped to 2, day/month/year.
		String aw1_tm_fm = mMemoryCache.get(currentGid + "tm_fm");
		if (aw1_tm_fm == null || TextUtils.equals(aw1_tm_fm, "")) {
			index = 0;
		} else {
			index = Integer.valueOf(aw1_tm_fm);
			if (index > 2) {
				index = 2;
			}
			mDateFormat.setText(dateList
					.get(index));
		}

	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_menuAndback:
			fm.popBackStack();
			break;
		case R.id.action_right_right_image:
			// The current index is sent even if the user never opened the picker, so confirming
			// always writes a format to the device.
			sendSetDeviceTimeFormat(index);
			fm.popBackStack();
			break;
		case R.id.rl_date_format:
			// The popup gets this fragment and the current index so it can open on the current
			// order and report the new pick through onBirthCallBack.
			DeviceWindow = new DeviceTimeWheelPopupWindow(getActivity(), this,
					index);
			DeviceWindow.showAtLocation((View) getActivity().findViewById(
					R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rl_sync_time:
			sendTimeZone();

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

	/**
	 * Builds a two-button confirm dialog; only the right button sends anything, and the cancel
	 * button just closes it.
	 */
	private void sendTimeZone() {
		 final Dialog build = new Dialog(getActivity(), R.style.dialog);
		    build.show();
		    Window window = build.getWindow();
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    window.setContentView(R.layout.aw1s_dialog_format);
		    Button cancelBtn = (Button) build.findViewById(R.id.btn_left);
		    Button sureBtn = (Button) build.findViewById(R.id.btn_right);
		    cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					build.dismiss();
				}
			});
		    sureBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The zone comes from the phone's default TimeZone ID, for example
					// "Europe/Oslo", and is stored in timeZoneID before sending so the 2002 reply
					// handler can cache that same value.
					TimeZone tz = TimeZone.getDefault();
					timeZoneID = tz.getID();
					sendGetAW1Action(1, timeZoneID);
					build.dismiss();
				}
			});
		   
		    
	}

	/**
	 * Called by the wheel popup; the new index must lie within 0 to 2, or dateList.get throws. The
	 * date argument is not read.
	 */
	public void onBirthCallBack(int index, String date) {
		this.index = index;
		mDateFormat.setText(dateList
				.get(this.index));
	}
	
	public void showAW1Build() {
		// Dismissing the previous dialog first keeps at most one notice on screen even when
		// replies arrive back to back.
		if (Build != null) {
			Build.dismiss();
		}
		Build = new Dialog(mContext, R.style.dialog);
		Build.show();
		Window window = Build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_pushmsg_dialog);
		// Touches outside do not close the notice; only its cancel button does.
		Build.setCanceledOnTouchOutside(false);

		TextView pushMsgName = (TextView) Build.findViewById(R.id.pushmsg_name);
		TextView pushMsgTime = (TextView) Build.findViewById(R.id.pushmsg_time);
		pushMsgName.setText(getString(R.string.selnevik_reminder));
		pushMsgName.setTextSize(18);
		pushMsgName.getPaint().setFakeBoldText(true);
		pushMsgTime.setText(getString(R.string.ov2_set_time_success));

		Button cancel = (Button) Build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Build.dismiss();
			}
		});
	}
	/**
	 * Device replies are JSON with an integer "cmd" and a "msg" object; a JSONException from
	 * malformed text is printed and the event is dropped.
	 */
	public void onEventMainThread(ResponseMessageEvent event){
		String JSONObjStr = event.getMsg();
		JSONObject JSONObj;
		try {
			JSONObj = new JSONObject(JSONObjStr);
			int cmdId = JSONObj.getInt("cmd");
			JSONObject msg_obj = (JSONObject) JSONObj.get("msg");
			switch (cmdId) {
			case 1001:
				// device settings read back
				String tm_fm = msg_obj.getString("tm_fm");
				break;
			case 2002:
				// result of the time zone action
				String result = msg_obj.getString("result");
				// The zone is cached and the notice shown only on a "success" result and only when
				// a zone was actually sent from this fragment, so a reply without a prior send
				// changes nothing.
				if (TextUtils.equals(result, "success")) {
					if (timeZoneID != null && timeZoneID.length() != 0) {
						mMemoryCache.set(currentGid + "tz_name", timeZoneID);
						showAW1Build();
					}
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
		// Clearing the static here means a later instance starts without a dialog left from this
		// one.
		if (Build != null) {
			Build.dismiss();
			Build = null;
		}
	}
	public void onEvent(EventMessage event) {

	}

}
