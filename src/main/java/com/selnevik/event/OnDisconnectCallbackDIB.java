package com.selnevik.event;

/**
 * Carries only the device id; the value is stored as given, null included.
 */
public class OnDisconnectCallbackDIB {
	 private String mDeviceId;
	 public OnDisconnectCallbackDIB (String deviceId){
		   mDeviceId = deviceId;
	   }
	   
	   public String getDeviceId(){
		   return mDeviceId;
	   }
}
