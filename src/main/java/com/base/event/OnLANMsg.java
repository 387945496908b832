package com.base.event;

/**
 * A device message that came over the local network instead of the broker.
 */
public class OnLANMsg {
	private String mTopic;
	private String mMsg;

	public OnLANMsg(String topic, String msg) {
		mTopic = topic;
		mMsg = msg;
	}

	public String getTopic() {
		return mTopic;
	}

	public String getMsg() {
		return mMsg;
	}
}
