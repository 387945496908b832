package com.selnevik.event;

/**
 * Holds a device id and its connect result code, stored exactly as given.
 */
public class OnConnectCallbackDIB {
   private String mDeviceId;
   private int status;
   public OnConnectCallbackDIB (String deviceId,int result){
	   mDeviceId = deviceId;
	   status = result;
   }
   
   public String getDeviceId(){
	   return mDeviceId;
   }
   public int getStatus(){
	   return status;
   }
}
