/*
 * Lets the user pick one of three date formats for the current IP116 device and push the phone's
 * time zone to it. onCreateView inflates the layout, sets up the title bar, builds the format
 * labels and restores the saved choice, then registers with the event bus, which onDestroy undoes.
 * The date-format row opens a wheel popup built with this fragment and the current index, and
 * onBirthCallBack stores and sends a new choice. The time-zone row asks for confirmation, checks
 * the zone through an HTTP GET and sends it on success, and a matching device response shows a
 * success dialog.
 */
package com.selnevik.ip116.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageIP116Event;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.ip116.IP116sTimeWheelPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sDeviceTimeFragment extends IP116sSettingBaseFragment {

	private RelativeLayout dateFormat_rl, dateTime_rl,timeZone;
	private TextView dateFormat_tv,timeZone_tv;
	/**
	 * Labels indexed by the stored format value: 0 is year/month/day, 1 month/day/year, 2
	 * day/month/year, so the add order in initView must not change.
	 */
	private List<String> dateList = new ArrayList<String>();
	private FragmentManager ftm;
	private View view;
	/**
	 * Position in dateList; -1 means no format has been restored or chosen yet.
	 */
	private int index = -1;
	private IP116sTimeWheelPopupWindow DeviceWindow;
	private TextView actionCenterTitleName;
	private ImageButton actionBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_set_time, null);
		ftm = getActivity().getSupportFragmentManager();

		initActionTitle();
		
		initView();

		EventBusFactory.getInstance().register(this);
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		// The back button and title belong to the host activity's layout, so they are looked up
		// there rather than in this fragment's view.
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.aw1s_ip116_time);

		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		timeZone_tv = (TextView) view.findViewById(R.id.timeZone_tv);
		dateFormat_rl = (RelativeLayout) view.findViewById(R.id.date_format_rl);
		dateFormat_rl.setOnClickListener(this);
		timeZone = (RelativeLayout) view.findViewById(R.id.timeZone);
		timeZone.setOnClickListener(this);
		dateFormat_tv = (TextView) view.findViewById(R.id.date_format_tv);

		String year = getResources().getString(R.string.selnevik_year);
		String month = getResources().getString(R.string.selnevik_month);
		String day = getResources().getString(R.string.selnevik_day);
		
		dateList.add(year + " / " + month + " / " + day);
		dateList.add(month + " / " + day + " / " + year);
		dateList.add(day + " / " + month + " / " + year);
		// The saved choice is keyed by device id plus "date_format", e.g. id "abc" gives
		// "abcdate_format"; a null or empty entry leaves index at -1 and the label at its layout
		// default.
		String cache = mApp.getMemoryCache().get(mApp.getCache().getIP116DeviceId()+"date_format");
		
		if (cache != null && !cache.isEmpty()) {
			index = Integer.valueOf(cache);
			if (index != -1) {
				try {
					// The index is cached before the label is set, so an out-of-range value such
					// as 5 is still stored even though the lookup then throws and is only logged.
					mApp.getCache().setIP116DeviceTime("" + index);
					dateFormat_tv.setText(dateList.get(index));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}

		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_format_rl:
			// A new popup is built on each tap with the current index (-1 if nothing chosen) and
			// anchored at the bottom centre of the activity's RelativeLayout01.
			DeviceWindow = new IP116sTimeWheelPopupWindow(this.getActivity(), this, index);
			DeviceWindow.showAtLocation(this.getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.timeZone:
			sendTimeZone();
			break;
		case R.id.ip116s_title_left_imgb:
			ftm.popBackStack();
			break;
		default:
			break;
		}
		
	}
	
	private void sendTimeZone() {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		
		LinearLayout prv_background = (LinearLayout)build. findViewById(R.id.prv_background);
		prv_background.setVisibility(View.VISIBLE);
		Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);

		Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);

		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);

		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

		
		prv_warning.setText(R.string.selnevik_reminder);
		
		dialog_tv.setText(R.string.ip116s_set_sync_time);
		
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}     
		});  

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone's own default zone is sent; getDisplayName(false, SHORT) gives the
				// standard-time short name, e.g. "EST" for America/New_York, whatever the
				// daylight-saving state.
				String timeZoneName = TimeZone.getDefault().getID();
				TimeZone tz = TimeZone.getTimeZone(timeZoneName);
				String timeZoneTime = tz.getDisplayName(false, TimeZone.SHORT);
				sendCheckTimeZone(timeZoneName,timeZoneTime);
				// The dialog closes as soon as the asynchronous check starts, without waiting for
				// its result.
				build.dismiss();
				
			}
		});
	}
	/**
	 * 判断timeZone是否可用
	 * @param timeZoneName
	 */
	public void sendCheckTimeZone(final String timeZoneName,String timeZoneTime ) {
		// Only a successful GET leads to sendSetTimezone_H; a failed request sends nothing to the
		// device.
		String url = SystemUtility.getTimeZoneUrl(timeZoneName);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				sendSetTimezone_H(timeZoneName);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
			
	}
	/**
	 * A null label is ignored; otherwise label, index and cache are updated before
	 * sendSetDateFormat_H sends the index to the device.
	 */
	public void onBirthCallBack(int index, String birth) {
		if (birth == null)
			return;
		dateFormat_tv.setText(birth);
		this.index = index;
		mApp.getCache().setIP116DeviceTime("" + index);
		sendSetDateFormat_H(index);
	}
	/*===============================================================Event================================================*/
	public void onEventMainThread(ResponseMessageIP116Event event) {
		// Expects a body shaped like {"message":{"response":{"action":...,"result":...}}}; a
		// missing key raises JSONException, which is only logged.
		String msg = event.getMsg();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(msg);
			JSONObject message = (JSONObject) jsonObject.get("message");
			JSONObject response = (JSONObject) message.get("response");
			String action = response.getString("action");
			String result = response.getString("result");
			// Only a successful timezone_set reply shows a dialog; other actions and results,
			// including date-format replies, pass silently.
			if (TextUtils.equals(action, "timezone_set") && TextUtils.equals(result, "OK")) {
				showSuccBuild();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Reuses the confirmation layout with cancel hidden, so the single OK button just closes it.
	 */
	private void showSuccBuild() {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		
		LinearLayout prv_background = (LinearLayout)build. findViewById(R.id.prv_background);
		prv_background.setVisibility(View.VISIBLE);
		Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		
		Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		
		cancel.setVisibility(View.GONE);
		ok.setText(R.string.selnevik_ok);
		prv_warning.setText(R.string.selnevik_reminder);
		
		dialog_tv.setText(R.string.ip116s_set_sync_time_succ);
		
		
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
				
			}
		});
	}

	/*===============================================================Life-cycle================================================*/
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
