/*
 * Holds one history record for display: a raw timestamp becomes formatted time strings and a
 * numeric event code becomes a text label. The constructor reads the date order from the CM cache
 * for the current gid, and keeps the label array and the Context. setItemName and setItemEvent
 * must run before setAlarmNameView, which merges the name into the label. Getters store an empty
 * string in place of null, or "0" for the timestamp, and return it.
 */
package com.base.database;

import android.content.Context;

import com.base.data.CM;
import com.module.base.R;

import java.util.Arrays;

public class K1RecordsInfo {

	private String mRecordId;
	private String mTime;
	private String mTimeStamp;
	private String mAlarmType;
	private String mName;
	private String mEvent;
	private String[] k1EventList;
	private String mItemEvent;
	private int itemEvent;
	private String alarmNameView;
	private String mTimeYMD;
	private String mTimeHMS;
	public static final int RECD_DEV_ALARM = 0x40; // 64
	public static final int RECD_DEV_DELAY_ALARM = 0x22; // 34
	public static final int RECD_HOST_ALARM = 0x41; // 65
	/**
	 * Replaced in the constructor. "1" chooses month-first order, "2" day-first, and any other
	 * value year-first.
	 */
	private String dateIndex = "0";
	private Context mcontext;
	public K1RecordsInfo(String[] k1EventList,Context context) {
		dateIndex = CM.Companion.getMCache().getDeviceTime(CM.Companion.getMCache().getGid());
		this.k1EventList = k1EventList;
		this.mcontext = context;
	}

	public String getRecordId() {
		return mRecordId;
	}

	public void setRecordId(String mRecordId) {
		this.mRecordId = mRecordId;
	}

	public String getTime() {
		if (mTime == null) {
			mTime = "";
		}
		return mTime;
	}
	public String getTimeYMD() {
		if (mTimeYMD == null) {
			mTimeYMD = "";
		}
		return mTimeYMD;
	}
	public String getTimeHMS() {
		if (mTimeHMS == null) {
			mTimeHMS = "";
		}
		return mTimeHMS;
	}
	public String getTimeInt() {
		if (mTimeStamp == null) {
			mTimeStamp = "0";
		}
		return mTimeStamp;
	}

	/**
	 * A null, or the text "null", leaves every time field as it was. Otherwise the raw value is
	 * kept for getTimeInt, and the full and date-only strings follow dateIndex; for example "1"
	 * gives HH:mm:ss MM/dd/yyyy.
	 */
	public void setTime(String time) {
		if (time == null || time.equals("null"))
			return;
		mTimeStamp = time;
		switch (dateIndex) {
		case "0":
			mTime = DateUtils.stampToDate(time,"HH:mm:ss yyyy/MM/dd");
			mTimeYMD = DateUtils.stampToDate(time,"yyyy/MM/dd");
			break;
		case "1":
			mTime = DateUtils.stampToDate(time,"HH:mm:ss MM/dd/yyyy");
			mTimeYMD = DateUtils.stampToDate(time,"MM/dd/yyyy");
			break;
		case "2":
			mTime = DateUtils.stampToDate(time,"HH:mm:ss dd/MM/yyyy");
			mTimeYMD = DateUtils.stampToDate(time,"dd/MM/yyyy");
			break;
		default:
			mTime = DateUtils.stampToDate(time,"HH:mm:ss yyyy/MM/dd");
			mTimeYMD = DateUtils.stampToDate(time,"yyyy/MM/dd");
			break;
		}
		mTimeHMS = DateUtils.stampToDate(time,"HH:mm:ss");
	}

	public String getAlarmType() {
		return mAlarmType;
	}
	public void setAlarmType(String mAlarmType) {
		this.mAlarmType = mAlarmType;
	}
	
	public String getItemName() {
		if (mName == null) {
			mName = "";
		}
		return mName;
	}

	public void setItemName(String mName) {
		this.mName = mName;
	}

	public String getItemEvent() {
		if (mEvent == null) {
			mEvent = "";
		}
		return mEvent;
	}

	/**
	 * Integer.valueOf throws NumberFormatException on non-numeric text. Codes below the list
	 * length index k1EventList, so with 40 labels code 5 maps to entry 5 and code 51 maps to a
	 * string resource. A code matching neither leaves mItemEvent unchanged. getItemEvent returns
	 * the raw code, not this label.
	 */
	public void setItemEvent(String mEvent) {
		this.mEvent = mEvent;
		if (this.mEvent != null) {
			this.itemEvent = Integer.valueOf(this.mEvent);
			if (itemEvent < k1EventList.length) {
				mItemEvent = k1EventList[itemEvent];
			} else if (itemEvent == 51) {
				mItemEvent = mcontext.getResources().getString(R.string.itemevent_fail);
			}else if (itemEvent == 52) {
				mItemEvent = mcontext.getResources().getString(R.string.itemevent_user_add);
			}else if (itemEvent == 53) {
				mItemEvent = mcontext.getResources().getString(R.string.itemevent_inter_sig_dete);
			}
		}
	}

	public void setAlarmNameView() {
		// A name containing AutoTimer has it stripped in place, so a later getItemName returns the
		// shorter name, and codes 12, 13 or 14 pick a fixed template. Other codes keep the
		// previous view text. Otherwise %@ in the event label is replaced by the name.
		if (mName != null && mName.contains("AutoTimer")) {
			mName = StringUtils.StringReplaceAll(mName, "AutoTimer", "");
			if (itemEvent == 12) {
				alarmNameView = StringUtils.StringReplaceAll(mcontext.getString(R.string.aw1_h_disarm_auto),"%@",mName);
			} else if (itemEvent == 13) {// 允许布防
				alarmNameView = StringUtils.StringReplaceAll(mcontext.getString(R.string.aw1_h_arm_auto),"%@",mName);
			} else if (itemEvent == 14) {// 在家
				alarmNameView = StringUtils.StringReplaceAll(mcontext.getString(R.string.aw1_h_home_auto),"%@",mName);
			}
		} else {
			alarmNameView = StringUtils.StringReplaceAll(mItemEvent,"%@",mName);
		}
	}
	public String getAlarmNameView() {
		if (alarmNameView == null) {
			alarmNameView = "";
		}
		return alarmNameView;
	}

	@Override
	public String toString() {
		return "K1RecordsInfo{" +
				"mRecordId='" + mRecordId + '\'' +
				", mTime='" + mTime + '\'' +
				", mTimeStamp='" + mTimeStamp + '\'' +
				", mAlarmType='" + mAlarmType + '\'' +
				", mName='" + mName + '\'' +
				", mEvent='" + mEvent + '\'' +
				", k1EventList=" + Arrays.toString(k1EventList) +
				", mItemEvent='" + mItemEvent + '\'' +
				", itemEvent=" + itemEvent +
				", alarmNameView='" + alarmNameView + '\'' +
				", mTimeYMD='" + mTimeYMD + '\'' +
				", mTimeHMS='" + mTimeHMS + '\'' +
				", dateIndex='" + dateIndex + '\'' +
				", mcontext=" + mcontext +
				'}';
	}
}
