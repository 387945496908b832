/*
 * Same shape as ResponseMessageEvent but a distinct type, so receivers can tell the two apart by
 * class alone.
 */
package com.base.event;

public class ResponseMessageIP116Event {
	
	private String mDeviceId;
	private String mMsg;

	public ResponseMessageIP116Event(String deviceId,String msg) {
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
