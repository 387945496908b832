/*
 * Holds one event-history entry and builds its localized display title from the stored type, text,
 * nickname and trigger fields. getAlarmName takes one of two paths. Entries of type 10 are named
 * from the nickname, or from a schedule number plus the text. All other entries go through
 * Aw1AlarmType, which picks a resource string by a_type. Both paths read resources through
 * MainApplication.getInstance(), and getAlarmName rewrites the text and nickName fields in place
 * with their localized forms.
 */
package com.selnevik.database;

import android.text.TextUtils;

import com.chuango.ox.R;
import com.selnevik.MainApplication;

public class RecordsInfo {
		private int pid;
	    private int type;
		private Integer mType;
		private String mAlarmTimeDay;
		private String mAlarmTimeYear;
	    private String day;
	    private String year;
		private String mAlarmType;
		private String mAlarmName;
		private String text;
		private int text_change;
		private int num;
		private int trig_type;
		private String nickName;
		private Long Time;
		private int dst;
		private String timeZone;
		private Long mAlarmTime;
		private String mAlarmTimeZone;
		private int a_type;
		
		
		public void setTimeZone(String timeZone){
			this.timeZone = timeZone;
		}
		public String getTimeZone(){
			return timeZone;
		}
		public void setDst(int dst) {
			this.dst = dst;
		}
	    public int getDst(){
			return dst;
		}
		
		public void setTime(Long time) {
			Time = time;
		}
		public Long getTime(){
			return Time;
		}
		
		public void setTrigType(int trig_type) {
			this.trig_type = trig_type;
		}
	    /**
	     * Ignores its argument and returns the stored trigger type; getTextChange behaves the same
	     * way.
	     */
	    public int getTrigType(int trig_type){
			return this.trig_type;
		}
	    public int getNum() {
	    	
			return num;
		}
	    public void setNum(int num) {
	    	this.num = num;
			
		}
	    public void setTextChange(int text_change) {
			this.text_change = text_change;
		}
	    
	    public int getTextChange(int text_change){
			return this.text_change;
		}
		
		public void setText(String text) {
			this.text = text;
		}
	    public String getText(){
			return text;
		}
		
		public void setTyp(int type) {
			this.type = type;
		}
	    public int getTyp() {
	    	
			return type;
		}
		

	 
	    public void setTimeDay(String day) {
			this.day = day;
		}
	    public String getTimeDay(){
			return day;
		}
	   
	    public void setTimeYear(String year) {
			this.year = year;
		}
	    public String getTimeYear(){
			return year;
		}
		
	    public String getNickName() {
	    	
			return nickName;
		}
	    public void setNickName(String nickName) {
	    	this.nickName = nickName;
			
		}
	    

	   
	    
	    public String getAlarmName() {
			
	    	// The exact keywords arm, disarm and home are replaced with the aw1_h_* resource
	    	// strings in the field itself. A later call therefore finds no keyword and keeps the
	    	// translated text.
	    	if (TextUtils.equals("arm", text)) {
				text = MainApplication.getInstance().getResources().getString(R.string.aw1_h_arm);
			}
			if (TextUtils.equals("disarm", text)) {
				text = MainApplication.getInstance().getResources().getString(R.string.aw1_h_disarm);
			}
			if (TextUtils.equals("home", text)) {
				text = MainApplication.getInstance().getResources().getString(R.string.aw1_h_home);
			}
			
	    	String name = null;
	    	if (type == 10) {
	    		
	    		if (nickName != null && !"".equals(nickName)) {
	    			// A nickname whose first 14 characters are "Remote Control" has that prefix
	    			// replaced. "Remote Control 2" becomes the aw1_set_accessory_control string
	    			// followed by " 2", and the result is stored back into nickName.
	    			if (nickName.length() >= 14 && nickName.substring(0, 14).equals("Remote Control")) {
	    				nickName = MainApplication.getInstance().getResources().getString(R.string.aw1_set_accessory_control) + nickName.substring(14);
	    			}
				}
	    		// Trigger types 0 and 1 give "nickname text". Type 2 gives the
	    		// k1_itemname_schedule string, num and text, as "<schedule> 3 <text>". Any other
	    		// value leaves name null.
	    		switch (trig_type) {
				case 0:
					name = nickName + " " + text;
					break;
				case 1:
					name = nickName + " " + text;
					break;
				case 2:
					name = MainApplication.getInstance().getResources().getString(R.string.k1_itemname_schedule) + " " + num + " " + text;
					break;

				default:
					break;
				}
			}
	    	else{
	    		name = Aw1AlarmType(pid, a_type, text);
	    	}
	    	
			return name;
		}
	    
	    public void setPid(int pid) {
			this.pid = pid;
		}
	    public int getPid(){
			return pid;
		}
		
		public void setAType(int a_type) {
			this.a_type = a_type;
		}
	    public int getAType() {
	    	
			return a_type;
		}
		
	    
	    /**
	     * The parameters pid, a_type and text shadow the fields, and pid is not read. The Detector
	     * rewrite below changes only this call's copy of text, while text_change is read from the
	     * field.
	     */
	    public String Aw1AlarmType(int pid, int a_type, String text){
	    	String name = null;
			// localize the "Detector" prefix of names that were not changed by the user
			if (text_change == 0 && text.length() >= 8 && text.substring(0, 8).equals("Detector"))
				text = MainApplication.getInstance().getResources().getString(R.string.aw1_set_accessory_detector) + text.substring(8);
			// Types 0x01 and 0x02 both append k1_itemevent_alarm, 0x03 appends
			// k1_itemevent_sos_alarm, and 0x04 and 0x08 append k1_itemevent_lowvoltage. Types 0x09
			// and 0x10 (decimal 16) return k1_itemevent_powerdisconnected or
			// k1_itemevent_connected alone, without the text. Any other value appends k1_alarm.
			if (a_type == 0x01) {
				name = text
						+ " "
						+ MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_alarm);
			}else if (a_type == 0x02) {
				name = text
						+ " "
						+ MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_alarm);
			}else if (a_type == 0x03) {
				name = text
						+ " "
						+ MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_sos_alarm);
			}else if (a_type == 0x04) {
				name = text
						+ " "
						+ MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_lowvoltage);
			}
			else if (a_type == 0x08) {
				name = text
						+ " "
						+ MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_lowvoltage);
			}
			else if (a_type == 0x09) {
				name = MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_powerdisconnected);
			}
			else if (a_type == 0x10) {
				name = MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_connected);
			}
			else {
				name = text
						+ " "
						+ MainApplication.getInstance().getResources().getString(R.string.k1_alarm);
			}
			return name;
			
	    }
	    
	    
		public String getAlarmDstTimezone(){
			String timezone = null;
			
			// Only a positive dst adds the suffix. A zone of "GMT+1" with dst 1 gives "GMT+1 DST",
			// and with dst 0 or below it stays "GMT+1".
			if (dst > 0) {
				timezone = timeZone + " DST";
			}
			else{
				timezone = timeZone;
			}
				
			return timezone;
		}
		
}
