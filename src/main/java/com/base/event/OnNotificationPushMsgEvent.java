/*
 * Carries a device id, time string, name and alarm flag, all fixed at construction. An item event
 * and a numeric timestamp are filled only by their setters, and read as null and 0 until set.
 */
package com.base.event;

/* 推送 */
public class OnNotificationPushMsgEvent {

	private String mDeviceId;
	private String mName;
	private String mTime;
	private String itemEvent;
	private long timeStamp;
	
	private boolean isAlarm;

	/**
	 * Arguments come time before name, unlike the field order.
	 */
	public OnNotificationPushMsgEvent(String deviceId, String time,
			String name,boolean isAlarm) {
		mDeviceId = deviceId;
		mTime = time;
		mName = name;
		this.isAlarm = isAlarm;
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
	public boolean getisAlarm(){
		return isAlarm;
	}

	public String getItemEvent() {
		return	itemEvent;
	}

	public void setItemEvent(String itemEvent) {
		this.itemEvent = itemEvent;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
