/*
 * Event carrying a push notification's device id, time text, name and alarm flag, all set in the
 * constructor and only read afterwards.
 */
package com.selnevik.event;

public class OnNotificationPushMsgEvent {
	private String mTime;
	private String mName;
	private String mDeviceId;
	private boolean isAlarm;

	public OnNotificationPushMsgEvent(String deviceId, String time, String name, boolean isalarm) {
		mDeviceId = deviceId;
		mTime = time;
		mName = name;
		isAlarm = isalarm;
	}

	public String getTime() {
		return mTime;
	}

	public String getName() {
		return mName;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public boolean getisAlarm() {
		return isAlarm;
	}
}
