package com.base.event;

/**
 * A message of the native player: its code and its text (a device id, or the device's JSON reply).
 */
public class MediaMsgEvent {
	private int mCode;
	private String mMsg;

	public MediaMsgEvent(int code, String msg) {
		mCode = code;
		mMsg = msg;
	}

	public int getCode() {
		return mCode;
	}

	public String getMsg() {
		return mMsg;
	}
}
