/*
 * Holds one final message string that cannot change after construction.
 */
package com.base.event;

/**
 * 用户信息，多播通知
*/
public class OnUserMsgEvent {

	private final String msg;

	public OnUserMsgEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
