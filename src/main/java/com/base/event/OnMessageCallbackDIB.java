package com.base.event;

public class OnMessageCallbackDIB {
	 private String mMsg;
	 private String mTopic;
	 private String mPlayerId;
	   /**
	    * Argument order is topic first, then message body.
	    */
	   public OnMessageCallbackDIB (String Topic,String msg){
		   mTopic = Topic;
		   mMsg = msg;
	   }

	   /**
	    * From the native MQTT client: the connection key, its text, the topic and the payload. The
	    * payload is the message body.
	    */
	   public OnMessageCallbackDIB (String playerId,String msg,String topic,String payload){
		   mPlayerId = playerId;
		   mTopic = topic;
		   mMsg = payload;
	   }

	   public String getPlayerId(){
		   return mPlayerId;
	   }
	   public String getTopic(){
		   return mTopic;
	   }
	   public String getMsg(){
		   return mMsg;
	   }
}
