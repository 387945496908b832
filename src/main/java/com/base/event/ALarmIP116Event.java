/*
 * Carries a list of IP116sAlarm records. getAlarmList swaps a null list for a new empty one.
 */
package com.base.event;

import com.base.database.IP116sAlarm;

import java.util.ArrayList;

public class ALarmIP116Event {
	private ArrayList<IP116sAlarm> alarmList = new ArrayList<IP116sAlarm>();
	public ALarmIP116Event(ArrayList<IP116sAlarm> mList) {
		alarmList = mList;
	}
	public ArrayList<IP116sAlarm> getAlarmList() {
		if (alarmList == null) {
			alarmList = new ArrayList<IP116sAlarm>();
		}
		return alarmList;
	}
}
