/*
 * Edits one user's share of one device: full rights, general rights limited to a weekly time
 * window on chosen weekdays or to a date range, or stopping the share. onCreate finds the
 * AMShareDevice for the application's current share user and gid and snapshots its auth, time, day
 * and period so restoreShareDevice can roll back a failed edit. onResume loads those fields into
 * the controls. The wheel and calendar popups then write week_star/week_end and date_star/date_end
 * through onBirthCallBackWeek and onBirthCallBack. The confirm button runs setShareDevice. For a
 * named user it deletes and re-adds the share over HTTP (delDevice, then addDevice, then
 * setShareAlias), or adds it if new. With no user it only keeps the device in the application's
 * list.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.AMShareDevice;
import com.base.database.Account;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.aw1bean.Aw1Calender;
import com.selnevik.aw1bean.ICalendarCallback;
import com.selnevik.custom.view.PlaybackWheelPopupWindow;
import com.selnevik.custom.view.ShareAcSetWeekWheelPopupWindow;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICalendarCallback so the Aw1Calender popup can report picked dates through
 * onBirthCallBack; the same instance is also handed to ShareAcSetWeekWheelPopupWindow as its
 * listener.
 */
public class AcessSettingFragment extends SelnevikBaseFragment implements OnClickListener, ICalendarCallback {
	private View view;

	/**
	 * ac_time_ly holds the schedule controls; initView hides it, and it is shown only while
	 * general rights are selected.
	 */
	private LinearLayout access_time_ly, access_week_ly, access_date_ly, ac_time_ly;
	/**
	 * mWeek_checkBox and mDate_checkBox exclude each other through their change listeners.
	 * ivStopSharing, when checked, clears both rights choices.
	 */
	private CheckBox mWeek_checkBox, mDate_checkBox, ivStopSharing;
	/**
	 * Each day box maps to one digit of the saved day string: Monday to 1 through mSta_checkBox to
	 * 6 and mSun_checkBox to 7.
	 */
	private CheckBox mSun_checkBox, mMon_checkBox, mTue_checkBox, mWed_checkBox, mThu_checkBox, mFri_checkBox,
			mSta_checkBox;

	private ImageView admin_full_iv, admin_user_iv;

	/**
	 * Day labels whose colour follows their checkbox through setCheckTextColor.
	 */
	private TextView mSun_tv, mMon_tv, mTue_tv, mWed_tv, mThu_tv, mFri_tv, mSta_tv, tvAccessTime;

	private RelativeLayout week_time_star, week_time_end, date_time_star, date_time_end, rlStopSharing;

	private TextView date_time_star_tv, date_time_end_tv, week_time_star_tv, week_time_end_tv, tv;
	/**
	 * Values for SelectIndex, which onBirthCallBackWeek and onBirthCallBackDate switch on to know
	 * which field a picked value belongs to.
	 */
	private static final int WEEK_TIME_STAR = 1, WEEK_TIME_END = 2, DATE_TIME_STAR = 3, DATE_TIME_END = 4;
	/**
	 * Tags put on the calendar popup so onBirthCallBack can tell a start pick from an end pick.
	 */
	private static final int TIME_START = 0, TIME_END = 1;
	private PlaybackWheelPopupWindow menuWindow;
	private Aw1Calender menuAW1Calender;
	/**
	 * Progress or message dialog kept so the HTTP callbacks, showBuild2 and onBack can dismiss it;
	 * showBuild(int) uses its own local dialog instead.
	 */
	private Dialog build;
	private Log LOG = Log.getLog();

	private String user, mGid;
	/**
	 * Weekly bounds are "HHmm" strings, defaulting to the whole day, 0000 to 2359. Date bounds are
	 * "yyyyMMdd" strings that initView sets to today.
	 */
	private String week_star = "0000", date_star = "", date_end = "", week_end = "2359";

	/**
	 * Maps each share user to that user's shared devices; read from the application in onCreate.
	 */
	private Map<String, List<AMShareDevice>> myShareList;
	private List<AMShareDevice> lShareDevices = new ArrayList<AMShareDevice>();
	private AMShareDevice shareDevice = null;
	/**
	 * Values of shareDevice as loaded, put back by restoreShareDevice when a delete request fails.
	 */
	private String oldAuth, oldTime, oldDay, oldPeriod;
	private Calendar calendar;

	private Account ac;
	/**
	 * -1 means no date picked yet; onClick and onBirthCallBack put today's parts in before use.
	 */
	private int mEndYear = -1, mEndMonth = -1, mEndDay = -1;
	private int mBeginYear = -1, mBeginMonth = -1, mBeginDay = -1;

	/**
	 * Selected rights as a string: "0" none, "1" full (advance), "2" general. The click handlers
	 * skip their work when the same choice is tapped again.
	 */
	private String isAdmin_check = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Share user and device id come from fields on the application, set before this fragment
		// is shown.
		user = mApp.SHARE_USER;
		mGid = mApp.SHARE_GID;
		myShareList = mApp.getSareList();
		// Only a non-empty user is looked up in the per-user map.
		if (user != null && (!user.isEmpty() && user.length() != 0)) {
			// Takes the list object stored in the map, so later adds and removals in
			// setShareDevice change the map's list too.
			lShareDevices = myShareList.get(user);
			for (int i = 0; i < lShareDevices.size(); i++) {
				if (lShareDevices.get(i).getDeviceId().equals(mGid)) {
					this.shareDevice = lShareDevices.get(i);
					break;
				}
			}
		}
		// Falls back to the application's list of devices kept without a user, which
		// setShareDevice also fills when user is empty.
		if (shareDevice == null) {
			List<AMShareDevice> d = mApp.getForSareUserList();
			for (int i = 0; i < d.size(); i++) {
				if (d.get(i).getDeviceId().equals(mGid)) {
					shareDevice = d.get(i);
					break;
				}
			}
		}
		// A blank device lets the getters below and in initView run when nothing matched.
		if (shareDevice == null)
			shareDevice = new AMShareDevice();
		// Snapshot taken before any UI change so a failed server delete can undo the edit.
		oldAuth = shareDevice.getAuth();
		oldTime = shareDevice.getTime();
		oldDay = shareDevice.getDay();
		oldPeriod = shareDevice.getPeriod();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView reads widgets from this view, so it must be inflated first.
		view = inflater.inflate(R.layout.selnevik_frag_access_setting, null);
		setTouchModeAboveNone();
		// Title bar widgets belong to the activity, not to this fragment's layout.
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close icon in the activity title bar.
		case R.id.action_menuAndback:
			onBack();
			break;
		// Full rights: clears stop-sharing, marks the full icon and hides the schedule area, since
		// full rights carry no time limits.
		case R.id.admin_full:
			if (!isAdmin_check.equals("1")) {
				ivStopSharing.setChecked(false);
				admin_full_iv.setImageResource(R.drawable.selected);
				admin_user_iv.setImageResource(R.drawable.unselected);
				shareDevice.setAuth(SystemUtility.AM_AUTH_ADVANCE);
				isAdmin_check = "1";
				ac_time_ly.setVisibility(View.GONE);
				tvAccessTime.setVisibility(View.GONE);
			}
			break;
		// General rights: shows the schedule area. If neither mode is checked, weekly mode is
		// switched on; that fires its listener, which also ticks the saved days or Monday to
		// Friday.
		case R.id.admin_user:
			if (!isAdmin_check.equals("2")) {
				shareDevice.setAuth(SystemUtility.AM_AUTH_GENERAL);
				ivStopSharing.setChecked(false);
				admin_full_iv.setImageResource(R.drawable.unselected);
				admin_user_iv.setImageResource(R.drawable.selected);

				ac_time_ly.setVisibility(View.VISIBLE);
				tvAccessTime.setVisibility(View.VISIBLE);
				if (!mDate_checkBox.isChecked() && !mWeek_checkBox.isChecked()) {
					mWeek_checkBox.setChecked(true);
					week_time_star.setClickable(true);
					week_time_end.setClickable(true);
					date_time_star.setClickable(false);
					date_time_end.setClickable(false);
					week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
				}
				isAdmin_check = "2";
			}
			break;
		// Confirm icon in the title bar saves the edit.
		case R.id.action_right_right_image:
			setShareDevice();
			break;
		// The box has already toggled when this runs. If that left no day checked, it is
		// re-checked so at least one day stays selected. Example: only Sunday on, tap Sunday, all
		// off, isLastCheckBox is true, Sunday on again.
		case R.id.checkbox_sun:
			if (isLastCheckBox()) {
				mSun_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_mon:
			if (isLastCheckBox()) {
				mMon_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_tue:
			if (isLastCheckBox()) {
				mTue_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_wed:
			if (isLastCheckBox()) {
				mWed_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_thu:
			if (isLastCheckBox()) {
				mThu_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_fri:
			if (isLastCheckBox()) {
				mFri_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_sta:
			if (isLastCheckBox()) {
				mSta_checkBox.setChecked(true);
			}
			break;
		// Opens the time wheel preset to the current start; SelectIndex lets onBirthCallBackWeek
		// store the result as the start.
		case R.id.week_time_star:
			SelectIndex = WEEK_TIME_STAR;
			new ShareAcSetWeekWheelPopupWindow(getActivity(), AcessSettingFragment.this, week_star)
					.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.week_time_end:
			SelectIndex = WEEK_TIME_END;
			new ShareAcSetWeekWheelPopupWindow(getActivity(), AcessSettingFragment.this, week_end)
					.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// Any part of the end date not yet picked is filled with today's, so the calendar opens on
		// a real date.
		case R.id.date_time_end:
			if (mEndDay == -1) {
				mEndDay = DateUtils.getDay();
			}
			if (mEndMonth == -1) {
				mEndMonth = DateUtils.getMonth();
			}
			if (mEndYear == -1) {
				mEndYear = DateUtils.getYear();
			}
			menuAW1Calender = new Aw1Calender(getActivity(), this, mEndDay, mEndMonth, mEndYear);
			menuAW1Calender.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// Tag is read in onBirthCallBack to store the pick as the end date.
			menuAW1Calender.setTag(TIME_END);
			break;
		case R.id.date_time_star:
			if (mBeginDay == -1) {
				mBeginDay = DateUtils.getDay();
			}
			if (mBeginMonth == -1) {
				mBeginMonth = DateUtils.getMonth();
			}
			if (mBeginYear == -1) {
				mBeginYear = DateUtils.getYear();
			}
			// Same as the end date, but seeded from and tagged as the start date.
			menuAW1Calender = new Aw1Calender(getActivity(), this, mBeginDay, mBeginMonth, mBeginYear);
			menuAW1Calender.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			menuAW1Calender.setTag(TIME_START);
			break;
		default:
			break;
		}

	}

	/**
	 * Turns the screen state into a stop-share, a change, or a new share. Returns early, saving
	 * nothing and staying on screen, when a needed bound string is empty.
	 */
	private void setShareDevice() {
		// Stop sharing: for each list entry matching mGid, sends the delete, removes the entry and
		// writes the list back into the application's map. The progress dialog is dismissed at
		// once, without waiting for the asynchronous request.
		if (ivStopSharing.isChecked()) {
			for (int i = 0; i < lShareDevices.size(); i++) {
				String id = lShareDevices.get(i).getDeviceId();
				if (id.equals(mGid)) {
					showBuild();
					delDevice(id, this.user);
					lShareDevices.remove(i);
					build.dismiss();
					mApp.getSareList().put(user, lShareDevices);
				}
			}
			// Also drops the device from the no-user list before leaving.
			List<AMShareDevice> d = mApp.getForSareUserList();
			for (int i = 0; i < d.size(); i++) {
				if (d.get(i).getDeviceId().equals(mGid)) {
					mApp.getForSareUserList().remove(i);
				}
			}
			onBack();
		} else {
			// Full rights carry no schedule, so time, day and period are cleared.
			if (shareDevice.getAuth().equals(SystemUtility.AM_AUTH_ADVANCE)) {
				shareDevice.setTime("");
				shareDevice.setDay("");
				shareDevice.setPeriod("");
			} else {
				if (mWeek_checkBox.isChecked()) {
					if (week_star.length() == 0) {
						return;
					}
					if (week_end.length() == 0) {
						return;
					}
					// Weekly window is stored as "start-end", e.g. 0800 and 1730 give "0800-1730".
					shareDevice.setTime(week_star + "-" + week_end);
					String dayString = "";
					// Checked days are appended in Monday-to-Sunday order as digits 1 to 7.
					// Example: Monday, Wednesday and Sunday give "137".
					if (mMon_checkBox.isChecked()) {
						dayString = dayString + 1;
					}
					if (mTue_checkBox.isChecked()) {
						dayString = dayString + 2;
					}
					if (mWed_checkBox.isChecked()) {
						dayString = dayString + 3;
					}
					if (mThu_checkBox.isChecked()) {
						dayString = dayString + 4;
					}
					if (mFri_checkBox.isChecked()) {
						dayString = dayString + 5;
					}
					if (mSta_checkBox.isChecked()) {
						dayString = dayString + 6;
					}
					if (mSun_checkBox.isChecked()) {
						dayString = dayString + 7;
					}
					shareDevice.setDay(dayString);
				} else {
					shareDevice.setTime("");
					shareDevice.setDay("");
				}
				// Date range is stored as "yyyyMMdd-yyyyMMdd". Since the two mode boxes exclude
				// each other, at most one of time/day and period is filled here.
				if (mDate_checkBox.isChecked()) {
					if (date_end.length() == 0) {
						return;
					}
					if (date_star.length() == 0) {
						return;
					}
					shareDevice.setPeriod(date_star + "-" + date_end);
				} else {
					shareDevice.setPeriod("");
				}
			}
			// With a user, the change goes to the server; with none, it is only kept in memory.
			if (!TextUtils.isEmpty(user)) {
				boolean flag = false;
				int size = lShareDevices.size();
				int i = 0;
				// Finds the index of the existing share of this device, if any; i keeps that index
				// after the loop breaks.
				for (i = 0; i < size; i++) {
					if (lShareDevices.get(i).getDeviceId().equals(mGid)) {
						flag = true;
						break;
					}
				}
				// Existing share: keeps its alias, sends the delete with flag false so its success
				// re-adds the share, and replaces the list entry in place.
				if (flag) {
					showBuild();
					LOG.e("aliasname ========== "
							+ lShareDevices.get(i).getShareAlias());
					shareDevice.setShareAlias(lShareDevices.get(i).getShareAlias());
					delDevice(mGid, user, shareDevice, false);
					lShareDevices.remove(i);
					lShareDevices.add(i, shareDevice);
				} else {
					// New share: added to the list before the request so the addDevice failure
					// path can take it out again.
					showBuild();
					// not in the list yet: take the alias from the first shared device, if any
					if (!lShareDevices.isEmpty()) {
						AMShareDevice device = lShareDevices.get(0);
						LOG.e("aliasname ========== " + device.getShareAlias());
						shareDevice.setShareAlias(device.getShareAlias());
					}
					lShareDevices.add(shareDevice);
					addDevice(mGid, shareDevice.getModeID(), user,
							shareDevice.getShareAlias(), shareDevice.getPeriod(),
							shareDevice.getTime(), shareDevice.getDay(),
							shareDevice.getAuth());
				}
			} else {
				// contains, which uses AMShareDevice.equals, keeps one copy when the same object
				// is saved twice.
				if (!mApp.getForSareUserList().contains(shareDevice)) {
					mApp.getForSareUserList().add(shareDevice);
				}
				onBack();
			}
		}
	}

	/**
	 * Deletes the share on the server as the first half of an update. When flag is false and the
	 * server answers with a body, the device is added back with its new settings. When flag is
	 * true, the fragment only leaves. On failure, the settings held before editing are put back
	 * and the fragment leaves. A null body does nothing.
	 */
	public void delDevice(String gid, final String email, final AMShareDevice device, final boolean flag) {
		// Delete goes out as a GET whose URL SystemUtility builds from the user and device id.
		String url = SystemUtility.delteDevice2(email, gid);
		AsyncHttpClient client = new AsyncHttpClient();
		// Uses the SSL socket factory supplied by SystemUtility.
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
				// Puts back the auth, time, day and period saved in onCreate.
				restoreShareDevice();
				onBack();
			}

			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
				if (arg2 == null) {
					return;
				} else {
					if (!flag) {
						addDevice(mGid, device.getModeID(), email, device.getShareAlias(),
								device.getPeriod(), device.getTime(), device.getDay(), device.getAuth());
					} else {
						// getFragmentManager returns null once the fragment is detached, so the
						// pop is skipped then.
						if (getFragmentManager() != null) {
							getFragmentManager().popBackStack();
						}
					}
					if (build != null) {
						build.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Adds the share on the server. On failure, the entry put in lShareDevices beforehand is taken
	 * out again. Status "600" in the error body shows the device-named message from showBuild2. On
	 * success, the alias is set (its request, once done, posts the ViewUpdateShareDevice event that
	 * tells other screens to refresh), and the fragment leaves.
	 */
	public void addDevice(final String gid, final String modeid, final String email, final String shareAlias,
						  String period, String time, String day, String auth) {
		// Every setting travels as a URL argument built by SystemUtility.addDevice2, with an empty
		// string as its third argument.
		String url = SystemUtility.addDevice2(email, gid, "", auth, period, time, day);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
				LOG.e("onFailure..............addDevice............");
				// Removes by object, so in the update path this also takes out the entry that
				// replaced the old one.
				lShareDevices.remove(shareDevice);
				if (arg2 == null || arg2.length == 0) {
					return;
				} else {
					try {
						// The error body is read as JSON. A missing "status" key makes getString
						// throw JSONException, which is caught and printed.
						JSONObject json = new JSONObject(new String(arg2));
						String status = json.getString("status");
						if (status != null && status.equals("600")) {
							showBuild2(gid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
				LOG.e("onSuccess..............addDevice............");
				// Alias is sent in its own request after the share exists.
				setShareAlias(gid, shareAlias, email);
				onBack();
			}
		});
	}

	/**
	 * Dismisses any earlier dialog first so build only ever refers to the one on screen.
	 */
	private void showBuild2(String gid) {
		if(build !=null){
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		// Uses the account nickname, or else a model string chosen by SystemUtility.isOV2Device.
		String name = mApp.AccountManager.getAccount(gid).getNickName();
		if(name == null ||name.length() ==0){
			name = SystemUtility.isOV2Device(gid) ? getString(R.string.selnevik_ov2):getString(R.string.selnevik_ip116);
		}
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Reuses the connecting layout, hiding both progress bars and showing only the text and an
		// OK button.
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView view = (TextView) build.findViewById(R.id.login_wifi_others);
		ProgressBar progressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar progressBar1 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		progressBar.setVisibility(View.GONE);
		progressBar1.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		// Message reads as "<device name>:" followed by the string resource text.
		view.setText(name + ":" + getString(R.string.selnevik_left_share_people));
		Button button = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		button.setText(R.string.selnevik_ok);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

	}

	@Override
	public boolean onBack() {
		if(getFragmentManager() ==null){
			return false;
		}
		if(build != null)
			build.dismiss();
		getFragmentManager().popBackStack();
		return true;
	}

	/**
	 * Set in onClick before the week wheel opens; read by the time and date callbacks.
	 */
	private int SelectIndex;

	private void initView() {
		// Null when no account matches mGid; the model id then stays null.
		ac = mApp.AccountManager.getAccount(mGid);
		ac_time_ly = (LinearLayout) view.findViewById(R.id.ac_time_ly);
		ac_time_ly.setVisibility(View.GONE);
		access_time_ly = (LinearLayout) view.findViewById(R.id.access_time_ly);
		access_week_ly = (LinearLayout) view.findViewById(R.id.access_week_ly);
		access_date_ly = (LinearLayout) view.findViewById(R.id.access_date_ly);

		mWeek_checkBox = (CheckBox) view.findViewById(R.id.by_week_days_checkBox);
		mDate_checkBox = (CheckBox) view.findViewById(R.id.by_date_checkBox);
		mSun_checkBox = (CheckBox) view.findViewById(R.id.checkbox_sun);
		mMon_checkBox = (CheckBox) view.findViewById(R.id.checkbox_mon);
		mTue_checkBox = (CheckBox) view.findViewById(R.id.checkbox_tue);
		mWed_checkBox = (CheckBox) view.findViewById(R.id.checkbox_wed);
		mThu_checkBox = (CheckBox) view.findViewById(R.id.checkbox_thu);
		mFri_checkBox = (CheckBox) view.findViewById(R.id.checkbox_fri);
		mSta_checkBox = (CheckBox) view.findViewById(R.id.checkbox_sta);
		ivStopSharing = (CheckBox) view.findViewById(R.id.ivStopSharing);

		mSun_tv = (TextView) view.findViewById(R.id.checkbox_sun_tv);
		mMon_tv = (TextView) view.findViewById(R.id.checkbox_mon_tv);
		mTue_tv = (TextView) view.findViewById(R.id.checkbox_tue_tv);
		mWed_tv = (TextView) view.findViewById(R.id.checkbox_wed_tv);
		mThu_tv = (TextView) view.findViewById(R.id.checkbox_thu_tv);
		mFri_tv = (TextView) view.findViewById(R.id.checkbox_fri_tv);
		mSta_tv = (TextView) view.findViewById(R.id.checkbox_sta_tv);

		admin_full_iv = (ImageView) view.findViewById(R.id.admin_full);
		admin_user_iv = (ImageView) view.findViewById(R.id.admin_user);

		week_time_star = (RelativeLayout) view.findViewById(R.id.week_time_star);
		week_time_end = (RelativeLayout) view.findViewById(R.id.week_time_end);
		date_time_star = (RelativeLayout) view.findViewById(R.id.date_time_star);
		date_time_end = (RelativeLayout) view.findViewById(R.id.date_time_end);
		rlStopSharing = (RelativeLayout) view.findViewById(R.id.rlStopSharing);

		week_time_star_tv = (TextView) view.findViewById(R.id.time_star_tv);

		week_time_end_tv = (TextView) view.findViewById(R.id.time_end_tv);

		date_time_end_tv = (TextView) view.findViewById(R.id.date_end_tv);

		date_time_star_tv = (TextView) view.findViewById(R.id.date_star_tv);
		tvAccessTime = (TextView) view.findViewById(R.id.tvAccessTime);

		admin_full_iv.setOnClickListener(this);
		admin_user_iv.setOnClickListener(this);

		week_time_star.setOnClickListener(this);
		week_time_end.setOnClickListener(this);
		date_time_end.setOnClickListener(this);
		date_time_star.setOnClickListener(this);

		// Shows the stop-sharing row only when auth is non-null here. The check below turns a null
		// auth into an empty string, so this test must come first.
		if(shareDevice.getAuth() !=null){
			rlStopSharing.setVisibility(View.VISIBLE);
		}
		String modeid=null;
		if (ac != null) {
			ac.getNickName();
			modeid=ac.getModel();
		}
		// Stamps the device with id, user email and model so addDevice can send them later.
		shareDevice.setDeviceId(mGid);
		shareDevice.setUsetEmail(user);
		shareDevice.setModeID(modeid);
		if(shareDevice.getAuth() ==null || shareDevice.getAuth().length() ==0)
			shareDevice.setAuth("");
		// Both dates start as today. The display splits the string as four-digit year, two-digit
		// month and the rest as day.
		date_star = "" + DateUtils.getDate();
		date_end = "" + DateUtils.getDate();
		// "HHmm" becomes "HH:mm", e.g. "2359" gives "23:59".
		String time1 = week_star.substring(0, 2) + ":" + week_star.substring(2, week_star.length());
		String time2 = week_end.substring(0, 2) + ":" + week_end.substring(2, week_end.length());
		week_time_star_tv.setText(time1);
		week_time_end_tv.setText(time2);
		String date1 = date_star.substring(0, 4) + "/" + date_star.substring(4, 6) + "/"
				+ date_star.substring(6, date_star.length());
		String date2 = date_end.substring(0, 4) + "/" + date_end.substring(4, 6) + "/"
				+ date_end.substring(6, date_end.length());
		date_time_star_tv.setText(date1);
		date_time_end_tv.setText(date2);
		// Weekly mode listener; also fired by setChecked calls in onClick and onResume, not only
		// by taps.
		mWeek_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Turning weekly on shows its rows and unchecks date mode, whose listener then
				// disables the date pickers. It also greys the date buttons.
				if (arg1) {
					access_time_ly.setVisibility(View.VISIBLE);

					access_week_ly.setVisibility(View.VISIBLE);
					if (mDate_checkBox.isChecked()) {
						mDate_checkBox.setChecked(false);
					}
					mSun_checkBox.setClickable(true);
					mMon_checkBox.setClickable(true);
					mTue_checkBox.setClickable(true);
					mWed_checkBox.setClickable(true);
					mThu_checkBox.setClickable(true);
					mFri_checkBox.setClickable(true);
					mSta_checkBox.setClickable(true);
					week_time_star.setClickable(true);
					week_time_end.setClickable(true);
					week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					date_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_sccset_btn_time_clase));
					date_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_sccset_btn_time_clase));
					// Ticks the days in the saved digit string, or Monday to Friday (1 to 5) when
					// none are saved. Boxes already checked are left on.
					if (shareDevice != null) {
						String dayString = shareDevice.getDay();
						if (dayString != null && dayString.length() != 0) {
							for (int i = 0; i < dayString.length(); i++) {
								char s = dayString.charAt(i);
								if (("" + 7).equals("" + s)) {
									mSun_checkBox.setChecked(true);
								} else if (("" + 1).equals("" + s)) {
									mMon_checkBox.setChecked(true);
								} else if (("" + 2).equals("" + s)) {
									mTue_checkBox.setChecked(true);
								} else if (("" + 3).equals("" + s)) {
									mWed_checkBox.setChecked(true);
								} else if (("" + 4).equals("" + s)) {
									mThu_checkBox.setChecked(true);
								} else if (("" + 5).equals("" + s)) {
									mFri_checkBox.setChecked(true);
								} else if (("" + 6).equals("" + s)) {
									mSta_checkBox.setChecked(true);
								}
							}
						} else {
							mMon_checkBox.setChecked(true);
							mTue_checkBox.setChecked(true);
							mWed_checkBox.setChecked(true);
							mThu_checkBox.setChecked(true);
							mFri_checkBox.setChecked(true);
						}
					} else {
						mMon_checkBox.setChecked(true);
						mTue_checkBox.setChecked(true);
						mWed_checkBox.setChecked(true);
						mThu_checkBox.setChecked(true);
						mFri_checkBox.setChecked(true);
					}
				} else {
					// Turning weekly off clears every day box and makes the time pickers and day
					// boxes unclickable.
					setAllCheckedFalse();
					week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					week_time_star.setClickable(false);
					week_time_end.setClickable(false);
					mSun_checkBox.setClickable(false);
					mMon_checkBox.setClickable(false);
					mTue_checkBox.setClickable(false);
					mWed_checkBox.setClickable(false);
					mThu_checkBox.setClickable(false);
					mFri_checkBox.setClickable(false);
					mSta_checkBox.setClickable(false);
				}
			}
		});
		// Date mode listener, the mirror of the weekly one.
		mDate_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Turning date mode on unchecks weekly mode, which clears all day boxes through
				// its listener.
				if (arg1) {
					access_date_ly.setVisibility(View.VISIBLE);
					if (mWeek_checkBox.isChecked()) {
						mWeek_checkBox.setChecked(false);
					}
					date_time_star.setClickable(true);
					date_time_end.setClickable(true);
					date_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					date_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_sccset_btn_time_clase));
					week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_sccset_btn_time_clase));
				} else {
					date_time_end.setClickable(false);
					date_time_star.setClickable(false);
					date_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					date_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
				}
			}
		});
		// 监听选择状态
		mSun_checkBox.setOnClickListener(this);
		// Click listeners run after the box toggles; onClick uses them to keep one day checked.
		mMon_checkBox.setOnClickListener(this);
		mTue_checkBox.setOnClickListener(this);
		mWed_checkBox.setOnClickListener(this);
		mThu_checkBox.setOnClickListener(this);
		mFri_checkBox.setOnClickListener(this);
		mSta_checkBox.setOnClickListener(this);
		// 监听选中文字颜色
		mSun_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				setCheckTextColor(mSun_tv, arg1);
			}
		});
		mMon_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				setCheckTextColor(mMon_tv, arg1);
			}
		});
		mTue_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				setCheckTextColor(mTue_tv, arg1);
			}
		});
		mWed_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				setCheckTextColor(mWed_tv, arg1);
			}
		});
		mThu_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				setCheckTextColor(mThu_tv, arg1);
			}
		});
		mFri_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				setCheckTextColor(mFri_tv, arg1);
			}
		});
		mSta_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				setCheckTextColor(mSta_tv, arg1);
			}
		});
		// Checking stop-sharing clears both rights icons, hides the schedule area and resets
		// isAdmin_check to "0", so either rights choice can be picked again. Picking one unchecks
		// this box.
		ivStopSharing.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					admin_full_iv.setImageResource(R.drawable.unselected);
					admin_user_iv.setImageResource(R.drawable.unselected);
					ac_time_ly.setVisibility(View.GONE);
					isAdmin_check = "0";
				}
			}
		});
	}
	/**
	 * Each uncheck fires that box's colour listener, so all labels return to the hint colour.
	 */
	private void setAllCheckedFalse() {
		mSun_checkBox.setChecked(false);
		mMon_checkBox.setChecked(false);
		mTue_checkBox.setChecked(false);
		mWed_checkBox.setChecked(false);
		mThu_checkBox.setChecked(false);
		mFri_checkBox.setChecked(false);
		mSta_checkBox.setChecked(false);
	}

	/**
	 * Hour and minute are joined into "HHmm" and compared as integers. Example: end 0900, pick
	 * start 1800; 1800 > 900, so start falls back to "0900" and a notice shows. Equal times keep
	 * the value but show a different notice.
	 */
	public void onBirthCallBackWeek(String hour, String minute) {
		switch (SelectIndex) {
		case WEEK_TIME_STAR:
			week_star = hour + minute;
			int a = Integer.valueOf(week_star);
			int b = Integer.valueOf(week_end);
			if (a > b) {
				week_star = week_end;
				showBuild(R.string.ip116_share_date_set_notify);
			} else if (a == b) {
				showBuild(R.string.ip116_share_time_set_notify);
			}
			String time1 = null;
			time1 = week_star.substring(0, 2) + ":" + week_star.substring(2, week_star.length());
			week_time_star_tv.setText(time1);
			break;
		case WEEK_TIME_END:
			// Mirror of the start case: an end before the start is set to the start and a notice
			// shows.
			week_end = hour + minute;
			int aa = Integer.valueOf(week_star);
			int bb = Integer.valueOf(week_end);
			if (aa > bb) {
				week_end = week_star;
				showBuild(R.string.ip116_share_date_set_notify);
			} else if (aa == bb) {
				showBuild(R.string.ip116_share_time_set_notify);
			}
			String time2 = null;
			time2 = week_end.substring(0, 2) + ":" + week_end.substring(2, week_end.length());
			week_time_end_tv.setText(time2);
			break;
		default:
			break;
		}
	}

	/**
	 * Dates are joined as year+month+day and compared as integers. If the start passes the end,
	 * the end moves to the picked day plus two. Example: day 30 gives 32, which is over 31, so day
	 * becomes "01" and month goes up; a month of 13 becomes "01" and the year goes up.
	 */
	public void onBirthCallBackDate(String year, String month, String day) {
		String da = year + "/" + month + "/" + day;
		switch (SelectIndex) {
		case DATE_TIME_STAR:
			date_star = year + month + day;
			int day1 = Integer.valueOf(day);
			int month1 = Integer.valueOf(month);
			int year1 = Integer.valueOf(year);
			int datestar = Integer.valueOf(date_star);
			int dateend = Integer.valueOf(date_end);
			if (datestar > dateend) {
				day1 = day1 + 2;
				String day_string = day1 + "";
				if (day1 > 31) {
					month1 = month1 + 1;
					month = month1 + "";
					day = "01";
					if (month1 > 12) {
						year1 = year1 + 1;
						year = year1 + "";
						month = "01";
					}
				} else {
					day = day_string;
				}
				date_end = year + month + day;
				String date2 = year + "/" + month + "/" + day;
				date_time_end_tv.setText(date2);

			}
			date_time_star_tv.setText(da);
			break;
		case DATE_TIME_END:
			// End case: if the picked end is before the start, the end moves to the picked day
			// plus two, not to the start, with the same month and year rollover.
			date_end = year + month + day;
			date_time_end_tv.setText(da);
			int day2 = Integer.valueOf(day);
			int month2 = Integer.valueOf(month);
			int year2 = Integer.valueOf(year);
			int datestar1 = Integer.valueOf(date_star);
			int dateend1 = Integer.valueOf(date_end);
			if (datestar1 > dateend1) {
				day2 = day2 + 2;
				String day_string = day2 + "";
				if (day2 > 31) {
					month2 = month2 + 1;
					month = month2 + "";
					day = "01";
					if (month2 > 12) {
						year2 = year2 + 1;
						year = year2 + "";
						month = "01";
					}
				} else {
					day = day_string;
				}
				date_end = year + month + day;
				String date2 = year + "/" + month + "/" + day;
				date_time_end_tv.setText(date2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * White text for a checked day, hint colour otherwise.
	 */
	private void setCheckTextColor(TextView tv, boolean isChecke) {
		if (isChecke) {
			tv.setTextColor(getResources().getColor(R.color.white));
		} else {
			tv.setTextColor(getResources().getColor(R.color.aw1_nc_text_hint));
		}
	}

	/**
	 * Called after a day box has toggled; true means no day is checked at all.
	 */
	private boolean isLastCheckBox() {
		if (mSun_checkBox.isChecked() || mMon_checkBox.isChecked() || mTue_checkBox.isChecked()
				|| mWed_checkBox.isChecked() || mThu_checkBox.isChecked() || mFri_checkBox.isChecked()
				|| mSta_checkBox.isChecked()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets up the activity's shared title bar: close icon on the left and confirm icon on the
	 * right, both routed to onClick.
	 */
	private void initActionTitle() {
		// 初始化标题
		setActionTitle();
		RelativeLayout r = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
		r.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));

		ImageButton nomeAd = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		nomeAd.setImageResource(R.drawable.aw1c_close);
		nomeAd.setColorFilter(getResources().getColor(R.color.white));
		nomeAd.setOnClickListener(this);

		TextView textView = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getString(R.string.selnevik_left_share_access_set));

		ImageButton imageButton = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setImageResource(R.drawable.selnevik_ic_ok);
		imageButton.setOnClickListener(this);
	}

	/**
	 * Sends one device's share settings as {"devices":[{...}]} JSON in a POST to the URL from
	 * AccountListInfo2, using the application as context. Both response handlers only pass the
	 * result on to super.
	 */
	public static void shareUserNikeName(String gid, String user, AMShareDevice shareDevice) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		{
			JSONObject info = new JSONObject();

			info.put("userEmail", user);
			info.put("deviceID", gid);
			info.put("auth", shareDevice.getAuth());
			info.put("shareAlias", shareDevice.getShareAlias());
			info.put("period", shareDevice.getPeriod());
			info.put("time", shareDevice.getTime());
			info.put("day", shareDevice.getDay());
			info.put("timezone", shareDevice.getTimeZone());
			info.put("deviceAlias", shareDevice.getDeviceAlias());
			jsonArray.put(info);
		}
		jsonObj.put("devices", jsonArray);
		Log.e("-----------", "---------jsonObj----" + jsonObj);
		ByteArrayEntity entity = null;
		try {
			// Body is the UTF-8 bytes of the JSON text with a JSON content type.
			entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = SystemUtility.AccountListInfo2();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {

				super.onFailure(arg0, arg1, arg2, arg3);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

				super.onSuccess(arg0, arg1, arg2);
			}
		});

	}


	/**
	 * Two-argument delete used by the stop-sharing path. A failure is ignored, and a success with
	 * a body leaves the screen.
	 */
	@Override
	public void delDevice(final String gid, final String user) {
		String url = SystemUtility.delteDevice2(user, gid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
				if (arg2 == null) {
					return;
				} else {
					onBack();
				}
			}
		});
	}

	/**
	 * Progress dialog stored in build so the request callbacks and onBack can close it. Touches
	 * outside do not close it, only its button.
	 */
	private void showBuild() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		ProgressBar progressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar progressBar1 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		progressBar.setVisibility(View.VISIBLE);
		progressBar1.setVisibility(View.GONE);
		Button button = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
		if (shareDevice != null) {
			String auth = shareDevice.getAuth();
			// General rights: same UI as tapping the general icon, including turning on weekly
			// mode if neither mode is on.
			if (auth != null && auth.equals(SystemUtility.AM_AUTH_GENERAL)) {
				access_time_ly.setVisibility(View.VISIBLE);
				admin_full_iv.setImageResource(R.drawable.unselected);
				admin_user_iv.setImageResource(R.drawable.selected);

				ac_time_ly.setVisibility(View.VISIBLE);
				tvAccessTime.setVisibility(View.VISIBLE);
				if (!mDate_checkBox.isChecked() && !mWeek_checkBox.isChecked()) {
					mWeek_checkBox.setChecked(true);
					week_time_star.setClickable(true);
					week_time_end.setClickable(true);
					date_time_star.setClickable(false);
					date_time_end.setClickable(false);
					week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
				}
				isAdmin_check = "2";
			} else if (auth.equals(SystemUtility.AM_AUTH_ADVANCE)) {
				admin_full_iv.setImageResource(R.drawable.selected);
				admin_user_iv.setImageResource(R.drawable.unselected);
				isAdmin_check = "1";
				ac_time_ly.setVisibility(View.GONE);
				tvAccessTime.setVisibility(View.GONE);
			} else {
				ac_time_ly.setVisibility(View.GONE);
				tvAccessTime.setVisibility(View.GONE);
				admin_full_iv.setImageResource(R.drawable.unselected);
				admin_user_iv.setImageResource(R.drawable.unselected);
			}
			String time = shareDevice.getTime();
			String day = shareDevice.getDay();
			String period = shareDevice.getPeriod();
			// Nothing saved: keeps the defaults set in initView.
			if ((time == null || time.length() == 0) && (day == null || day.length() == 0) && (period == null || period.length() == 0)) {
				return;
			} else {
				// "_empty" counts as no value. Example: "0800-1730" splits at the dash into
				// week_star "0800" and week_end "1730", shown as "08:00" and "17:30". Checking the
				// box here fires the weekly listener too.
				if (time != null && time.length() != 0 && !time.equals("_empty")) {
					mWeek_checkBox.setChecked(true);
					week_star = time.substring(0, time.indexOf("-"));
					week_end = time.substring(time.indexOf("-") + 1, time.length());
					String time1 = week_star.substring(0, 2) + ":" + week_star.substring(2, week_star.length());
					week_time_star_tv.setText(time1);
					String time2 = week_end.substring(0, 2) + ":" + week_end.substring(2, week_end.length());
					week_time_end_tv.setText(time2);
					week_time_star.setClickable(true);
					week_time_end.setClickable(true);
					week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
				}
				// Ticks boxes from the saved digits. When none are saved, all are cleared, undoing
				// the Monday-to-Friday default the weekly listener may have just applied.
				if (day != null && day.length() != 0) {
					for (int i = 0; i < day.length(); i++) {
						char s = day.charAt(i);
						if (("" + 7).equals("" + s)) {
							mSun_checkBox.setChecked(true);
						} else if (("" + 1).equals("" + s)) {
							mMon_checkBox.setChecked(true);
						} else if (("" + 2).equals("" + s)) {
							mTue_checkBox.setChecked(true);
						} else if (("" + 3).equals("" + s)) {
							mWed_checkBox.setChecked(true);
						} else if (("" + 4).equals("" + s)) {
							mThu_checkBox.setChecked(true);
						} else if (("" + 5).equals("" + s)) {
							mFri_checkBox.setChecked(true);
						} else if (("" + 6).equals("" + s)) {
							mSta_checkBox.setChecked(true);
						}
					}
				}else{
					setAllCheckedFalse();
				}
				// Splits "yyyyMMdd-yyyyMMdd" into begin and end parts so the calendar opens on
				// them. The display uses the plain ints, so month 3 shows as "3". Checking date
				// mode unchecks weekly mode.
				if (period != null && period.length() != 0 && !period.equals("_empty")) {
					mDate_checkBox.setChecked(true);
					date_star = period.substring(0, period.indexOf("-"));
					date_end = period.substring(period.indexOf("-") + 1, period.length());
					mBeginYear = Integer.valueOf(date_star.substring(0, 4));
					mBeginMonth = Integer.valueOf(date_star.substring(4, 6));
					mBeginDay = Integer.valueOf(date_star.substring(6, date_star.length()));
					mEndYear = Integer.valueOf(date_end.substring(0, 4));
					mEndMonth = Integer.valueOf(date_end.substring(4, 6));
					mEndDay = Integer.valueOf(date_end.substring(6, date_end.length()));
					String date1 = mBeginYear + "/" + mBeginMonth + "/" + mBeginDay;
					String date2 = mEndYear + "/" + mEndMonth + "/" + mEndDay;
					date_time_star_tv.setText(date1);
					date_time_end_tv.setText(date2);
					date_time_star.setClickable(true);
					date_time_end.setClickable(true);
					date_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					date_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
				}
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBirthCallBack(int day, int month, int year) {
		if (day != -1 && month != -1 && year != -1) {
			if (menuAW1Calender.getTag() == TIME_START) {
				mBeginDay = day;
				mBeginMonth = month;
				mBeginYear = year;
				// time2String zero-pads month and day, so the "yyyyMMdd" strings compare correctly
				// with compareTo.
				date_star = time2String(mBeginDay, mBeginMonth, mBeginYear);
				date_time_star_tv.setText(timeToString(mBeginDay, mBeginMonth, mBeginYear));
				// When no end was picked, the end becomes today. A start picked after today is
				// then pulled back to today.
				if (mEndDay == -1) {
					mEndDay = DateUtils.getDay();
					mEndMonth = DateUtils.getMonth();
					mEndYear = DateUtils.getYear();
					date_end = time2String(mEndDay, mEndMonth, mEndYear);
				}
				// A start after the end is clamped to the end date, and a notice shows.
				if (date_star.compareTo(date_end) > 0) {
					mBeginDay = mEndDay;
					mBeginMonth = mEndMonth;
					mBeginYear = mEndYear;
					date_star = date_end;
					date_time_star_tv.setText(timeToString(mBeginDay, mBeginMonth, mBeginYear));
					showBuild(R.string.ip116_share_date_set_notify);
				}
			} else {
				mEndDay = day;
				mEndMonth = month;
				mEndYear = year;
				date_end = time2String(mEndDay, mEndMonth, mEndYear);
				date_time_end_tv.setText(timeToString(mEndDay, mEndMonth, mEndYear));
				// When no start was picked, the start becomes today before the comparison.
				if (mBeginDay == -1) {
					mBeginDay = DateUtils.getDay();
					mBeginMonth = DateUtils.getMonth();
					mBeginYear = DateUtils.getYear();
					date_star = time2String(mBeginDay, mBeginMonth, mBeginYear);
				}
				// An end before the start is clamped to the start date, and a notice shows.
				if (date_end.compareTo(date_star) < 0) {
					mEndDay = mBeginDay;
					mEndMonth = mBeginMonth;
					mEndYear = mBeginYear;
					date_end = time2String(mEndDay, mEndMonth, mEndYear);
					date_time_end_tv.setText(timeToString(mEndDay, mEndMonth, mEndYear));
					showBuild(R.string.ip116_share_date_set_notify);
				}

			}
			// Cleared after use; onClick creates a new popup for each pick.
			menuAW1Calender = null;
		}
	}

	/**
	 * Undoes the edit in memory using the snapshot from onCreate.
	 */
	private void restoreShareDevice() {
		shareDevice.setAuth(oldAuth);
		shareDevice.setTime(oldTime);
		shareDevice.setDay(oldDay);
		shareDevice.setPeriod(oldPeriod);
	}

	/**
	 * Display form "yyyy/MM/dd" with zero-padded month and day.
	 */
	private String timeToString(int day, int month, int year) {
		String date = year + "/" + number2String(month) + "/" + number2String(day);
		return date;
	}

	/**
	 * Stored and compared form "yyyyMMdd", e.g. year Y, month 3, day 5 gives Y followed by "0305".
	 */
	private String time2String(int day, int month, int year) {
		String date = year + number2String(month) + number2String(day);
		return date;
	}

	/**
	 * Pads to two digits, e.g. 7 gives "07" and 12 stays "12".
	 */
	private String number2String(int number) {
		String s = number + "";
		if (number < 10) {
			s = "0" + number;
		}
		return s;
	}

	/**
	 * Notice dialog held in a local variable, not in build, so onBack does not dismiss it. It
	 * closes on an outside touch or on its button.
	 */
	private void showBuild(int contnetId) {
		final Dialog build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_tips);
		build.setCanceledOnTouchOutside(true);
		TextView tips_tv = (TextView) build.findViewById(R.id.tips_tv);
		tips_tv.setText(contnetId);
		Button button = (Button) build.findViewById(R.id.selnevik_tips_btn);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
}
