package com.base.event;

/**
 * Carries the device id and the client's text; values are stored as given, null included.
 */
public class OnDisconnectCallbackDIB {
	 private String mDeviceId;
	 private String mMsg;
	 public OnDisconnectCallbackDIB (String deviceId){
		   mDeviceId = deviceId;
	   }
	   
	 public OnDisconnectCallbackDIB (String playerId,String msg){
		   this(playerId);
		   mMsg = msg;
	   }

	   public String getMsg(){
		   return mMsg;
	   }
	   public String getDeviceId(){
		   return mDeviceId;
	   }
}
