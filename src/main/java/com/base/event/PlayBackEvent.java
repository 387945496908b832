/*
 * Carries a day, a count and a list of IP116sSdTime entries. The constructor replaces the initial
 * empty list with its argument, so getSDTime returns null if null was passed.
 */
package com.base.event;

import com.base.database.IP116sSdTime;

import java.util.ArrayList;

/* 获取回放时间后 发送 */
public class PlayBackEvent {

	private ArrayList<IP116sSdTime> sdTimeList = new ArrayList<IP116sSdTime>();
	private int day;
	private int count;

	public PlayBackEvent(int day, int count, ArrayList<IP116sSdTime> mlist) {
		this.day = day;
		this.count = count;
		sdTimeList = mlist;
	}

	public int getDay() {
		return day;
	}

	public ArrayList<IP116sSdTime> getSDTime() {
		return sdTimeList;
	}

	public int getCount() {
		return count;
	}

}
