/*
 * Event holding a day, a count and IP116sSdTime entries; the constructor stores the caller's list
 * itself, replacing the empty default, so changes through either reference are shared.
 */
package com.selnevik.event;

import com.selnevik.ip116.IP116sSdTime;

import java.util.ArrayList;

public class PlayBackEvent {
   private int day;
   private int count;
   private ArrayList<IP116sSdTime> sdTimeList = new ArrayList<IP116sSdTime>();
	public PlayBackEvent(int day,int count,ArrayList<IP116sSdTime> sdTimeList) {
		this.day = day;
		this.count = count;
		this.sdTimeList = sdTimeList;
	}
  
	public int getDay(){
		  return this.day;
	  }
	
	public ArrayList<IP116sSdTime> getSDTime(){
		return this.sdTimeList;
	}
	
	public int getCount(){
		return this.count;
	}
}
