/*
 * Holds one recorded alarm, with a zone offset and a record time in epoch seconds, and turns that
 * time into display strings. Callers set the fields and then call updateTime, which fills
 * alarmTime and alarmDay; until then the time getter returns null. The index passed to the
 * constructor picks the date layout used for alarmDay.
 */
package com.base.database;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IP116sAlarm implements Serializable {
	
	private int index;
	private int zone_dst;
	private int zone_hour;
	private int zone_minute;
	private int rec_state;
	private int rec_time;
	
	private int offset;
	
	private String alarmTime;
	private String alarmDay;
	private int indexSdf = 0;
	
	public IP116sAlarm(int sdf_Index){
		indexSdf = sdf_Index;
		
	}
	
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
	private SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
	private SimpleDateFormat sdf_mdy = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	private SimpleDateFormat sdf_dmy = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	
	TimeZone tzone = TimeZone.getDefault();
	
	public void setIndex(int value){
		index = value;
	}
	
	public void setZoneDst(int value){
		zone_dst = value;
	}

	public void setZoneHour(int value){
		zone_hour = value;
	}
	
	public int getIndex(){
		return index;
	}
	
	public int getZoneDst(){
		return zone_dst;
	}

	public int getZoneHour(){
		return zone_hour;
	}
	
	public void setZoneMinute(int value){
		zone_minute = value;
	}

	public int getZoneMinute(){
		return zone_minute;
	}
	
	
	public void setRecState(int value){
		rec_state = value;
	}
	
	public int getRecState(){
		return rec_state;
	}
	
	public void setRecTime(int value){
		rec_time = value;
	}
	
	public int getRecTime(){
		return rec_time;
	}
	

	
	public String getAlarmTime(){
		return alarmTime;
	}
	
	public String getAlarmDay(){
		return alarmDay;
	}

	public int getRecOffset() {
		return offset;
	}

	public void setRecOffset(int mOffset) {
		this.offset = mOffset;
	}

	/** The day format this alarm was built with (see the constructor). */
	public int getIndexSdf() {
		return indexSdf;
	}
	
	public void updateTime(){
		
		// Only zone_dst picks the zone, as whole hours from GMT. A value of 8 gives "GMT+8", while
		// -5 already carries its minus sign and gives "GMT-5".
		tzone = TimeZone.getTimeZone("GMT"+(zone_dst >= 0 ? "+" : "")+zone_dst);
		
		// rec_time is in seconds. The long cast comes before the multiplication by 1000, so large
		// times do not overflow int.
		Date date = new Date((long)rec_time*1000);
		
		sdf.setTimeZone(tzone);
		alarmTime = sdf.format(date);
		
		// Index 1 gives month/day/year, 2 gives day/month/year, and any other value gives
		// year/month/day. For example, rec_time 0 with zone_dst 0 yields "00:00:00" and
		// "1970/01/01".
		if(indexSdf == 1){
			sdf_mdy.setTimeZone(tzone);
			alarmDay = sdf_mdy.format(date);
		}else if(indexSdf == 2){
			sdf_dmy.setTimeZone(tzone);
			alarmDay = sdf_dmy.format(date);
		}else{
			sdf_ymd.setTimeZone(tzone);
			alarmDay = sdf_ymd.format(date);
		}
	}
	
	public void setAlarmDay(String time){
		this.alarmDay = time;
	}
}
