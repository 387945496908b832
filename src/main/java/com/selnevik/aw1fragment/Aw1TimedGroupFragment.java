/*
 * Shows and edits the timed arm/disarm schedules stored for the id from getCache().getAW1Gid(),
 * with one row per schedule. updateTimeGroup reads a JSON array from the memory cache under that
 * id plus "timer" and turns each element into a TimeGroup. initLayout then rebuilds the rows from
 * that list. Row listeners write edits straight into the matching TimeGroup, and the groupIndex
 * field carries the row from a tap to the popup or callback that finishes the edit. Edits set
 * isCheck, and the confirm button and onBack send the list through sendSetTimed only while it is
 * set.
 */
package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.custom.view.SelectModePopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.aw1SetGroupTimeWheelPopupWindow;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the host activity's title-bar close and confirm buttons; each row's controls
 * use their own anonymous listeners.
 */
public class Aw1TimedGroupFragment extends SelnevikBaseFragment implements
		OnClickListener {
	private static final Log LOG = Log.getLog();
	private RelativeLayout mTitlt_rl;
	private ImageButton actionBack;

	/**
	 * Root view inflated in onCreateView; itinView finds group_ll inside it.
	 */
	private View view;
	/**
	 * Parsed schedules in JSON order. A schedule's position here matches its row's child position
	 * in group_ll and the tag set on that row's views.
	 */
	private List<TimeGroup> mTimeGroupList = new ArrayList<TimeGroup>();
	/**
	 * Row labels, six entries; row i shows groupList[i].
	 */
	private String[] groupList;

	/**
	 * Holds one inflated row per TimeGroup; emptied and refilled on every initLayout.
	 */
	private LinearLayout group_ll;
	/**
	 * Position of the row touched last. The time popup, mode popup, onBirthCallBack and
	 * UpdateWeekList all read it, so each popup acts on whichever row set it most recently.
	 */
	private int groupIndex;
	/**
	 * Pending-edit flag: set by row interactions, cleared after every reload, and checked by
	 * sendSetSeneTime before anything is sent.
	 */
	private boolean isCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; while registered, onEventMainThread receives
		// response messages.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so group_ll already exists when initLayout rebuilds
		// the rows.
		updateTimeGroup();
		// The rows now match the cache, so there is nothing pending to send.
		isCheck = false;
	}

	/**
	 * Any message text containing "timer" reloads from the cache, which rebuilds the rows and
	 * clears isCheck, so unsaved edits are dropped.
	 */
	public void onEventMainThread(ResponseMessageEvent responseMessageEvent) {
		String cidString = responseMessageEvent.getMsg();
		if (cidString == null) {
			return;
		} else if (cidString.contains("timer")) {
			updateTimeGroup();
			isCheck = false;
		}
	}

	/**
	 * Each element may be a JSON object or a string holding one, because getString returns text
	 * that is parsed again. For example, {"time":730,"en":1,"action":"arm","cycle":65} becomes
	 * STMTime "730", STMTm_En "1", STMAction "arm" and STMCycle 65.
	 */
	private void updateTimeGroup() {
		String aw1Gid = getCache().getAW1Gid();
		String jsonStm = mMemoryCache.get(aw1Gid + "timer");

		// With no cached data, the current list and rows stay as they are.
		if (jsonStm == null || jsonStm.length() == 0) {
			return;
		}

		mTimeGroupList.clear();
		JSONArray array;
		try {
			array = new JSONArray(jsonStm);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				String timerStr = array.getString(i);
				JSONObject timerJson = new JSONObject(timerStr);
				Iterator keys = timerJson.keys();

				TimeGroup timeGroup = new TimeGroup();
				// STMId is the element's position as text; only toString reads it.
				timeGroup.setSTMId("" + i);

				while (keys.hasNext()) {
					String tempKey = (String) keys.next();
					Object keyContent = timerJson.get(tempKey);
					if (tempKey.equals("time")) {
						// Time, enable and action keep their JSON values as text, so 730 becomes
						// "730"; keys not matched here are ignored.
						timeGroup.setSTMTime("" + keyContent);
					} else if (tempKey.equals("en")) {
						timeGroup.setSTMTm_En("" + keyContent);
					} else if (tempKey.equals("action")) {
						timeGroup.setSTMAction("" + keyContent);
					} else if (tempKey.equals("cycle")) {
						// The cast needs cycle to be a JSON integer. A failed cast is not a
						// JSONException, so the catch below does not handle it.
						timeGroup.setSTMCycle((Integer) keyContent);
					}
				}

				mTimeGroupList.add(timeGroup);

				System.out.println(i + ":" + timeGroup.toString());
			}

			// Rows are rebuilt only after every element parses; a JSONException leaves the list
			// partly filled while the old rows stay on screen.
			initLayout();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds every row from mTimeGroupList and wires its listeners, each closing over that row's
	 * views and TimeGroup. Each view is tagged with the row position, so a listener can set
	 * groupIndex from the tag.
	 */
	private void initLayout() {

		int size = mTimeGroupList.size();

		group_ll.removeAllViews();

		LOG.e("size-------------===--------" + size);

		for (int i = 0; i < size; i++) {

			// Inflated without a parent and added to group_ll in list order, so child i of
			// group_ll is the row for mTimeGroupList.get(i).
			final View childLinLin = LayoutInflater.from(getActivity())
					.inflate(R.layout.aw1_fragment_set_timed_group, null);

			final SwitchButton switchBtn = (SwitchButton) childLinLin
					.findViewById(R.id.group_switvhBtn_01);
			final ImageView groupModeIv = (ImageView) childLinLin
					.findViewById(R.id.group_mode_iv_01);

			final TextView groupModeNameTv = (TextView) childLinLin
					.findViewById(R.id.group_mode_name_01);
			groupModeNameTv.setTag(i);

			final TextView groupModeTimeTv = (TextView) childLinLin
					.findViewById(R.id.group_mode_time_01);
			groupModeTimeTv.setTag(i);

			final LinearLayout groupTimeLy = (LinearLayout) childLinLin
					.findViewById(R.id.group_time_ly_01);
			groupTimeLy.setTag(i);

			final RelativeLayout group_mode_rl = (RelativeLayout) childLinLin
					.findViewById(R.id.group_mode_01);
			group_mode_rl.setTag(i);

			final RelativeLayout modesItemRl = (RelativeLayout) childLinLin
					.findViewById(R.id.modes_itme_rl);
			modesItemRl.setTag(i);

			final CheckBox sunday_checkBox = (CheckBox) childLinLin
					.findViewById(R.id.sun_checkBox);
			sunday_checkBox.setTag(i);
			final CheckBox mon_checkBox = (CheckBox) childLinLin
					.findViewById(R.id.mon_checkBox);
			mon_checkBox.setTag(i);
			final CheckBox tue_checkBox = (CheckBox) childLinLin
					.findViewById(R.id.tue_checkBox);
			tue_checkBox.setTag(i);
			final CheckBox wed_checkBox = (CheckBox) childLinLin
					.findViewById(R.id.wed_checkBox);
			wed_checkBox.setTag(i);
			final CheckBox thu_checkBox = (CheckBox) childLinLin
					.findViewById(R.id.thu_checkBox);
			thu_checkBox.setTag(i);
			final CheckBox fri_checkBox = (CheckBox) childLinLin
					.findViewById(R.id.fri_checkBox);
			fri_checkBox.setTag(i);
			final CheckBox sat_checkBox = (CheckBox) childLinLin
					.findViewById(R.id.sat_checkBox);
			sat_checkBox.setTag(i);

			final TextView sun_tv = (TextView) childLinLin.findViewById(R.id.sun_tv);
			sun_tv.setTag(i);
			final TextView mon_tv = (TextView) childLinLin.findViewById(R.id.mon_tv);
			mon_tv.setTag(i);
			final TextView tue_tv = (TextView) childLinLin.findViewById(R.id.tue_tv);
			tue_tv.setTag(i);
			final TextView wed_tv = (TextView) childLinLin.findViewById(R.id.wed_tv);
			wed_tv.setTag(i);
			final TextView thu_tv = (TextView) childLinLin.findViewById(R.id.thu_tv);
			thu_tv.setTag(i);
			final TextView fri_tv = (TextView) childLinLin.findViewById(R.id.fri_tv);
			fri_tv.setTag(i);
			final TextView sat_tv = (TextView) childLinLin.findViewById(R.id.sat_tv);
			sat_tv.setTag(i);
			
			final TextView group = (TextView) childLinLin.findViewById(R.id.group);
			group.setTag(i);

			group_ll.addView(childLinLin);

			final TimeGroup timeGroup = mTimeGroupList.get(i);
			// Labels are taken by position, so the row count must stay within groupList's six
			// entries.
			final String groupName = groupList[i];

			group.setText(groupName);

			if (timeGroup == null) {
				switchBtn.setChecked(false);
				groupTimeLy.setVisibility(View.GONE);
				group_mode_rl.setVisibility(View.GONE);
				return;
			}

			String stmId = timeGroup.getSTMTm_En();
			int stmCycle = timeGroup.getSTMCycle(); // 星期（二进制格式）

			String stmTime = timeGroup.getSTMTime(); // 闹钟时间
			System.out.println(i + ".time:" + stmTime);
			String stmAction = timeGroup.getSTMAction();
			System.out.println(i + "--state:" + stmId);
			// Only the text "1" shows the schedule as on; anything else, including null, shows it
			// off and hides its time and mode areas.
			if (stmId != null && stmId.equals("1")) { // 默认关闭状态
				switchBtn.setChecked(true);
				groupTimeLy.setVisibility(View.VISIBLE);
			} else {
				switchBtn.setChecked(false);
				groupTimeLy.setVisibility(View.GONE);
				group_mode_rl.setVisibility(View.GONE);
			}
			
			// Ordered Saturday first so that character j of the 7-digit cycle string maps to
			// checkBox[j]. Cycle 65 gives "1000001", which checks Saturday and Sunday.
			final CheckBox[] checkBox = new CheckBox[] { sat_checkBox,
					fri_checkBox, thu_checkBox, wed_checkBox, tue_checkBox,
					mon_checkBox, sunday_checkBox };
			final TextView[] dataTvGroup = new TextView[]{sat_tv,fri_tv,thu_tv,wed_tv,tue_tv,mon_tv,sun_tv};
			// Calling setCheckResult for all seven positions also rebuilds STMCycle, which equals
			// stmCycle again once the loop ends. A cycle of 128 or more, or a negative one, yields
			// an empty string, so no box is set and checkResult stays all zero.
			String tenTotwoStr = tenTotwo(stmCycle);
			for (int j = 0; j < tenTotwoStr.length(); j++) { // 000 0001

				String code = "" + tenTotwoStr.charAt(j);
				if (TextUtils.equals(code, "1")) {
					checkBox[j].setChecked(true);
					dataTvGroup[j].setTextColor(getResources().getColor(R.color.white));
					timeGroup.setCheckResult(j, true);
				} else {
					checkBox[j].setChecked(false);
					dataTvGroup[j].setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
					timeGroup.setCheckResult(j,false);
				}
			}

			// Also stores the "HH:mm" text in STMFormatTime, which the time popup reads.
			setTimeFormat(groupModeTimeTv, timeGroup, stmTime);

			// An action other than "arm", "disarm" or "home" keeps the icon and name from the
			// layout.
			if (stmAction != null) {
				group_mode_rl.setVisibility(View.GONE);
				switch (stmAction) {
				case "arm":
					groupModeIv.setImageResource(R.drawable.aw1s_arm);
					groupModeNameTv.setText(getString(R.string.aw1_h_arm));
					break;
				case "disarm":
					groupModeIv.setImageResource(R.drawable.aw1s_disarm);
					groupModeNameTv.setText(getString(R.string.aw1_h_disarm));

					break;
				case "home":
					groupModeIv.setImageResource(R.drawable.aw1s_home);
					groupModeNameTv
							.setText(getString(R.string.aw1s_timed_group_home_arm));
					break;
				}
			}
			groupModeTimeTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					groupIndex = (Integer) groupModeTimeTv.getTag();
					isCheck = true;
					// Reads the "HH:mm" text made by setTimeFormat or onBirthCallBack and splits
					// it at the colon. With no text the wheel starts at 12:00, and hours above 23
					// or minutes above 59 are clamped.
					String time = mTimeGroupList.get(groupIndex)
							.getSTMFormatTime();

					LOG.e("index ================== " + groupIndex + "....time ===== " + time);

					String hour = "12";
					String minute = "00";

					if (time == null || time.length() == 0) {
					} else {
						hour = time.substring(0, time.indexOf(":"));
						minute = time.substring((time.indexOf(":") + 1),
								time.length());

						if (Integer.valueOf(hour) > 23) {
							hour = "23";
						}

						if (Integer.valueOf(minute) > 59) {
							minute = "59";
						}

					}

					// Receives this fragment with the start hour and minute; onBirthCallBack is
					// the method here that applies a picked time to the row at groupIndex.
					aw1SetGroupTimeWheelPopupWindow menuWindowTime = new aw1SetGroupTimeWheelPopupWindow(
							getActivity(), Aw1TimedGroupFragment.this,
							Integer.valueOf(hour), Integer.valueOf(minute));

					// Anchored to a view looked up in the host activity, not in this fragment's
					// layout.
					menuWindowTime.showAtLocation((View) getActivity().findViewById(
							R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}
			});

			// modesItemRl and group_mode_rl open the same popup with the row's current action.
			// itemsOnClick writes the choice back to the row at groupIndex.
			modesItemRl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) modesItemRl.getTag();
					isCheck = true;
					menuWindowSelectPic = new SelectModePopupWindow(
							getActivity(), itemsOnClick, mTimeGroupList.get(
									groupIndex).getSTMAction());
					// 显示窗口
					menuWindowSelectPic.showAtLocation((View) getActivity()
							.findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0); // 设置layout在PopupWindow中显示的位置
				}
			});

			group_mode_rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) group_mode_rl.getTag();
					isCheck = true;

					menuWindowSelectPic = new SelectModePopupWindow(
							getActivity(), itemsOnClick, mTimeGroupList.get(
									groupIndex).getSTMAction());
					// 显示窗口
					menuWindowSelectPic.showAtLocation((View) getActivity()
							.findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0); // 设置layout在PopupWindow中显示的位置
				}
			});

			// Any enable value other than "1", including a missing one, becomes "1" when the
			// switch is clicked.
			switchBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips only STMTm_En; the check-change listener below handles visibility and
					// the pending flag.
					if ("1".equals(timeGroup.getSTMTm_En())) {
						timeGroup.setSTMTm_En("0");
					} else {
						timeGroup.setSTMTm_En("1");
					}
				}
			});

			// Only groupTimeLy follows the switch. group_mode_rl ends hidden in both branches,
			// because the checked branch shows it and then hides it again.
			switchBtn
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							isCheck = true;
							if (!isChecked) {
								groupTimeLy.setVisibility(View.GONE);
								group_mode_rl.setVisibility(View.GONE);
							} else {
								group_mode_rl.setVisibility(View.VISIBLE);
								groupTimeLy.setVisibility(View.VISIBLE);
								group_mode_rl.setVisibility(View.GONE);
							}
						}
					});

			// onClick runs after the box has toggled, so isChecked() already gives the new state.
			// The slot passed runs from 6 for Sunday down to 0 for Saturday.
			sunday_checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 groupIndex = (Integer)sunday_checkBox.getTag();
					 UpdateWeekList(6, sunday_checkBox.isChecked());
				}
			});
			// Only sets the label colour and isCheck; the cycle changes in the onClick above
			// through UpdateWeekList.
			sunday_checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							isCheck = true;
							groupIndex = (Integer) sunday_checkBox.getTag();
							if (isChecked) {
								sunday_checkBox.setChecked(true);
								sun_tv.setTextColor(getResources().getColor(R.color.white));
							} else {
								sunday_checkBox.setChecked(false);
								sun_tv.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
							}
						}
					});

			mon_checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
							groupIndex = (Integer) mon_checkBox.getTag();
							// Monday is slot 5, which is bit value 2 in the cycle.
							UpdateWeekList(5, mon_checkBox.isChecked());
				}
			});
			mon_checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							groupIndex = (Integer) mon_checkBox.getTag();
							isCheck = true;
							if (isChecked) {
								mon_checkBox.setChecked(true);
								mon_tv.setTextColor(getResources().getColor(R.color.white));
								
							} else {
								mon_checkBox.setChecked(false);
								mon_tv.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
							}
						}
					});

			tue_checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
							groupIndex = (Integer) tue_checkBox.getTag();
							UpdateWeekList(4, tue_checkBox.isChecked());
				}
			});
			tue_checkBox
			.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean isChecked) {
					
					isCheck = true;
					if (isChecked) {
						tue_checkBox.setChecked(true);
						tue_tv.setTextColor(getResources().getColor(R.color.white));
					} else {
						tue_checkBox.setChecked(false);
						tue_tv.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
					}
				}
			});

			wed_checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
							groupIndex = (Integer) wed_checkBox.getTag();
							UpdateWeekList(3, wed_checkBox.isChecked());
				}
			});
			wed_checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							isCheck = true;
							if (isChecked) {
								wed_checkBox.setChecked(true);
								wed_tv.setTextColor(getResources().getColor(R.color.white));
							} else {
								wed_checkBox.setChecked(false);
								wed_tv.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
							}
						}
					});

			thu_checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
							groupIndex = (Integer) thu_checkBox.getTag();
							UpdateWeekList(2,
									thu_checkBox.isChecked());
				}
			});
			thu_checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							isCheck = true;
							if (isChecked) {
								thu_checkBox.setChecked(true);
								thu_tv.setTextColor(getResources().getColor(R.color.white));
							} else {
								thu_checkBox.setChecked(false);
								thu_tv.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
							}
						}
					});
			
			fri_checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
							groupIndex = (Integer) fri_checkBox.getTag();
							UpdateWeekList(1, fri_checkBox.isChecked());
				}
			});
			fri_checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							isCheck = true;
							if (isChecked) {
								fri_checkBox.setChecked(true);
								fri_tv.setTextColor(getResources().getColor(R.color.white));
							} else {
								fri_checkBox.setChecked(false);
								fri_tv.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
							}
						}
					});
			
			
			sat_checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					groupIndex = (Integer) sat_checkBox.getTag();
					UpdateWeekList(0, sat_checkBox.isChecked());
				}
			});
			sat_checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							isCheck = true;
							if (isChecked) {
								sat_checkBox.setChecked(true);
								sat_tv.setTextColor(getResources().getColor(R.color.white));
							} else {
								sat_checkBox.setChecked(false);
								sat_tv.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
							}
						}
					});
		}
	}

	/**
	 * Left-pads the time to four digits and splits it into hour and minute, so "730" becomes
	 * "0730" and shows "07:30". Hours above 23 show as 23 and minutes above 59 as 59, so "2500"
	 * shows "23:00". Extra digits go to the minute, so "12345" gives minute "345" and shows
	 * "12:59". STMTime itself is left unchanged.
	 */
	private void setTimeFormat(TextView groupModeTimeTv, TimeGroup timeGroup,
			String stmTime) {
		String timeStr = stmTime;

		String MDefault = "";

		for (int j = 0; j < 4 - stmTime.length(); j++) {
			MDefault += "0";
		}

		timeStr = MDefault + timeStr;

		String hour = timeStr.substring(0, 2);
		String minute = timeStr.substring(2, timeStr.length());

		// After padding, the hour has two characters and the minute at least two, so the numeric
		// tests decide; non-digit text throws NumberFormatException.
		if (hour.length() == 0 || Integer.valueOf(hour) > 23
				|| hour.length() <= 1) {
			hour = "23";
		}

		if (minute.length() == 0 || Integer.valueOf(minute) > 59
				|| minute.length() <= 1) {
			minute = "59";
		}

		String formatStr = hour + ":" + minute;

		groupModeTimeTv.setText(formatStr);
		timeGroup.setSTMFormatTime(formatStr);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aw1_list_timegroup, null);
		itinView();
		initActionTitle();
		// Rows are filled later by onResume, which reads the cache.
		mTimeGroupList.clear();

		return view;
	}

	/**
	 * The title bar belongs to the host activity, so this fragment takes over its close and
	 * confirm buttons and routes both to onClick here.
	 */
	private void initActionTitle() {
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(
				R.id.action_title_background);

		actionBack = (ImageButton) getActivity()
				.findViewById(R.id.action_menuAndback);

		TextView mActionTitleName = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		mActionTitleName.setVisibility(View.VISIBLE);
		mActionTitleName.setTextColor(getResources().getColor(R.color.white));
		mActionTitleName.setText(R.string.aw1s_text_timed_armdisarm);
		actionBack.setImageResource(R.drawable.aw1c_close);
		actionBack.setColorFilter(getResources().getColor(
				R.color.white));
		actionBack.setOnClickListener(this);

		ImageButton rightSave = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		rightSave.setImageResource(R.drawable.aw1s_sure);
		rightSave.setVisibility(View.VISIBLE);
		rightSave.setOnClickListener(this);
	}

	/**
	 * Loads the six row labels and finds the row container; initLayout depends on both.
	 */
	private void itinView() {
		groupList = new String[] {getString( R.string.aw1_set_timed_group1),getString( R.string.aw1_set_timed_group2),getString( R.string.aw1_set_timed_group3),getString( R.string.aw1_set_timed_group4),getString( R.string.aw1_set_timed_group5),getString( R.string.aw1_set_timed_group6)};
		group_ll = (LinearLayout) view.findViewById(R.id.time_group_ll);
		group_ll.setBackgroundColor(getResources().getColor(
				R.color.k1_set_bg));
	}

	/**
	 * Close leaves without sending, while confirm sends pending edits first; both then pop the
	 * back stack.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			getFragmentManager().popBackStack();
			break;
		case R.id.action_right_right_image:
			sendSetSeneTime();
			getFragmentManager().popBackStack();
			break;
		}

	}
	
	@Override
	public boolean onBack() {
		sendSetSeneTime();
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	/**
	 * Turns every TimeGroup, in list order, into an object with time, cycle, action and en, and
	 * sends the array under "timer". A missing time or enable becomes 0 and a missing action
	 * becomes "disarm". Text values are parsed as integers, so STMTime "0730" is sent as 730;
	 * non-numeric text throws NumberFormatException, which is not caught here.
	 */
	private void sendSetSeneTime() {
		if (!isCheck)
			return;
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;

		try {
			for (int i = 0; i < mTimeGroupList.size(); i++) {
				jsonObject = new JSONObject();
				TimeGroup timeGroup = mTimeGroupList.get(i);
				// stmId holds the schedule's time here, not STMId.
				String stmId = timeGroup.getSTMTime();
				String stmTm_En = timeGroup.getSTMTm_En();
				String stmAction = timeGroup.getSTMAction();
				int stmCycle = timeGroup.getSTMCycle();

				stmId = (stmId == null) ? "0" : stmId;
				stmTm_En = (stmTm_En == null) ? "0" : stmTm_En;
				stmAction = (stmAction == null) ? "disarm" : stmAction;

				jsonObject.put("time", Integer.valueOf(stmId));
				jsonObject.put("cycle", Integer.valueOf(stmCycle));
				jsonObject.put("action", stmAction);
				jsonObject.put("en", Integer.valueOf(stmTm_En));

				jsonArray.put(jsonObject);
			}
			
			// The millisecond clock is cast to int, which keeps only its low 32 bits, so this
			// first argument can be negative.
			sendSetTimed((int)System.currentTimeMillis(), DateUtils.getCurrentTimeZone(), "timer", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Data for one schedule row. Values read from JSON stay as text except the cycle, and
	 * checkResult mirrors the cycle as seven 0/1 slots.
	 */
	class TimeGroup {
		private String STMId;
		private String STMTime;

		private String STMAction;
		private String STMFormatTime;

		public String getSTMFormatTime() {
			return STMFormatTime;
		}

		public void setSTMFormatTime(String sTMFormatTime) {
			STMFormatTime = sTMFormatTime;
		}

		/**
		 * Slot 0 is the highest bit (64, Saturday) and slot 6 the lowest (1, Sunday), matching the
		 * checkbox order in initLayout.
		 */
		private int[] checkResult;
		private int STMCycle;
		private String STMTm_En;

		public TimeGroup() {
			checkResult = new int[7];
		}

		/**
		 * Sets one slot and rebuilds STMCycle from all seven: slots {1,0,0,0,0,0,1} give "1000001"
		 * and then 65. Any value set through setSTMCycle is replaced on the next call.
		 */
		public void setCheckResult(int i, boolean checkResult) {
			if (checkResult) {
				this.checkResult[i] = 1;
			} else {
				this.checkResult[i] = 0;
			}
			String arrayTwoToTenStr = arrayTwoStr(this.checkResult);
			
			STMCycle = twoToTen(arrayTwoToTenStr);
		}
		
		public int[] getCheckResult() {
			return checkResult;
		}
		

		public String getSTMId() {
			return STMId;
		}

		public void setSTMId(String sTMId) {
			STMId = sTMId;
		}

		public String getSTMTime() {
			return STMTime;
		}

		public void setSTMTime(String sTMTime) {
			STMTime = sTMTime;
		}

		public String getSTMAction() {
			return STMAction;
		}

		public void setSTMAction(String sTMAction) {
			STMAction = sTMAction;
		}

		public int getSTMCycle() {
			return STMCycle;
		}

		public void setSTMCycle(int sTMCycle) {
			STMCycle = sTMCycle;
		}

		public String getSTMTm_En() {
			return STMTm_En;
		}

		public void setSTMTm_En(String sTMTm_En) {
			STMTm_En = sTMTm_En;
		}

		@Override
		public String toString() {
			return "TimeGroup [STMId=" + STMId + ", STMTime=" + STMTime
					+ ", STMAction=" + STMAction + ", STMCycle=" + STMCycle
					+ "]";
		}

	}

	/**
	 * Writes slot i of the row at groupIndex. The parameter hides the isCheck field, so the
	 * pending flag is set by the checkbox change listeners instead.
	 */
	private void UpdateWeekList(int i, boolean isCheck) {

		if (isCheck) {
			mTimeGroupList.get(groupIndex).setCheckResult(i, isCheck);
		} else {
			mTimeGroupList.get(groupIndex).setCheckResult(i, isCheck);
		}
	}

	/**
	 * Applies a picked time to the row at groupIndex, relying on child i of group_ll being row i.
	 * STMTime is the plain join of the two strings, so "07" and "30" give "0730", which is later
	 * sent as 730. This method does not set isCheck.
	 */
	public void onBirthCallBack(String hour, String minute) {
		LinearLayout groupLinelayout = group_ll;
		View childLineLayout = groupLinelayout.getChildAt(groupIndex);

		final TextView groupModeTimeTv = (TextView) childLineLayout
				.findViewById(R.id.group_mode_time_01);
		String formatStr = hour + ":" + minute;
		groupModeTimeTv.setText(formatStr);

		mTimeGroupList.get(groupIndex).setSTMTime(hour + "" + minute);
		mTimeGroupList.get(groupIndex).setSTMFormatTime(formatStr);
	}

	/**
	 * Created anew on each mode tap; itemsOnClick dismisses the latest one.
	 */
	private SelectModePopupWindow menuWindowSelectPic;
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes the popup, then stores "home", "arm" or "disarm" for the row at groupIndex
			// and updates that row's icon and name; any other id only closes the popup.
			menuWindowSelectPic.dismiss();
			LinearLayout groupLinelayout = group_ll;
			View childLineLayout = groupLinelayout.getChildAt(groupIndex);
			final ImageView groupModeIv = (ImageView) childLineLayout
					.findViewById(R.id.group_mode_iv_01);
			final TextView groupModeNameTv = (TextView) childLineLayout
					.findViewById(R.id.group_mode_name_01);

			switch (v.getId()) {
			case R.id.rl_homearm:
				mTimeGroupList.get(groupIndex).setSTMAction("home");
				groupModeIv.setImageResource(R.drawable.aw1s_home);
				groupModeNameTv
						.setText(getString(R.string.aw1s_timed_group_home_arm));
				break;
			case R.id.rl_arm:
				mTimeGroupList.get(groupIndex).setSTMAction("arm");
				groupModeIv.setImageResource(R.drawable.aw1s_arm);
				groupModeNameTv.setText(getString(R.string.aw1_h_arm));
				break;
			case R.id.rl_disarm:
				mTimeGroupList.get(groupIndex).setSTMAction("disarm");
				groupModeIv.setImageResource(R.drawable.aw1s_disarm);
				groupModeNameTv.setText(getString(R.string.aw1_h_disarm));
				break;
			}

		}

	};

	/**
	 * Joins the digits in order, so {0,0,0,0,1,0,1} gives "0000101".
	 */
	public String arrayTwoStr(int[] cs) {
		String arrayTwoToTenStr = "";
		for (int i = 0; i < cs.length; i++) {
			arrayTwoToTenStr = arrayTwoToTenStr + cs[i];
		}
		return arrayTwoToTenStr;
	}

	/**
	 * Turns a cycle into a 7-character binary string with leading zeros: 5 gives "0000101" and 65
	 * gives "1000001". Values needing eight or more bits, including any negative number, give an
	 * empty string.
	 */
	private String tenTotwo(int code) {
		String ctwo = Integer.toBinaryString(code);
		String MDefault = "";
		int result = ctwo.length();

		if (result < 8) {
			for (int j = 0; j < 7 - ctwo.length(); j++) {
				MDefault += "0";
			}
			ctwo = MDefault + ctwo;
		} else {
			ctwo = "";
		}
		return ctwo;
	}

	/**
	 * Parses a binary string, so "1000001" gives 65.
	 */
	private int twoToTen(String cs) {
		return Integer.valueOf(cs, 2);
	}

	@Override
	public void onDestroy() {
		// Matches the register in onCreate, so bus events stop reaching this fragment.
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
}
