package com.selnevik.event;

public class OnMessageCallbackDIB {
	 private String mMsg;
	 private String mTopic;
	   /**
	    * Argument order is topic first, then message body.
	    */
	   public OnMessageCallbackDIB (String Topic,String msg){
		   mTopic = Topic;
		   mMsg = msg;
	   }

	   public String getTopic(){
		   return mTopic;
	   }
	   public String getMsg(){
		   return mMsg;
	   }
}
