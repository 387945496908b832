package com.base.event;

/**
 * The cloud said the signed-in account was deleted or logged out.
 */
public class OnDeleteUserMsgEvent {
	private String mMsg;

	public OnDeleteUserMsgEvent(String msg) {
		mMsg = msg;
	}

	public String getMsg() {
		return mMsg;
	}
}
