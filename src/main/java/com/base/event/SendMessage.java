/*
 * Holds a device id and a message body. The constructor's msg argument becomes body, and both
 * fields can be replaced later.
 */
package com.base.event;

public class SendMessage {

	private String deviceId;
	private String body;
	
	public SendMessage(String deviceId,String msg){
		this.deviceId = deviceId;
		this.body = msg;
	}
	
	public void setDeviceId(String deviceId){
		this.deviceId = deviceId;
	}
	
	public String getDeviceId(){
		return this.deviceId;
	}
	
	public void setBody(String msg){
		this.body = msg;
	}
	
	public String getBody(){
		return body;
	}
}
