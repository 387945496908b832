/*
 * Immutable event holding a device id, an integer status and an optional message; the two-argument
 * constructor leaves the message null.
 */
package com.base.event;

public class OnConnectCallbackDIB {
   private String mDeviceId;
   private int status;
   private String mMsg;
   public OnConnectCallbackDIB (String deviceId,int result){
	   mDeviceId = deviceId;
	   status = result;
   }
   
   public OnConnectCallbackDIB (String playerId,String msg,int result){
	   this(playerId, result);
	   mMsg = msg;
   }

   public String getMsg(){
	   return mMsg;
   }
   public String getDeviceId(){
	   return mDeviceId;
   }
   public int getStatus(){
	   return status;
   }
}
