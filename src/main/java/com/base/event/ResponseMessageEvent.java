/*
 * Pairs a device id with a message string. Both are set at construction and can be replaced
 * afterwards through the setters.
 */
package com.base.event;

public class ResponseMessageEvent {
	
	private String mDeviceId;
	private String mMsg;

	public ResponseMessageEvent(String deviceId,String msg) {
		mDeviceId = deviceId;
		mMsg = msg;
	}
	
	public void setDeviceId(String id){
		mDeviceId = id;
	}
	
	public void setMsg(String msg){
		mMsg = msg;
	}
	
	public String getDeviceId(){
		return mDeviceId;
	}
	
	public String getMsg(){
		return mMsg;
	}
}
