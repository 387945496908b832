package com.base.database;

import java.util.ArrayList;

/**
 * Keeps the camera's last notification list for this process, so the list screen can be shown
 * again without a new request. The list is never null.
 */
public class AlarmManager {
    private ArrayList<IP116sAlarm> alarmInfoList = new ArrayList<IP116sAlarm>();

    public synchronized ArrayList<IP116sAlarm> getAlarmInfoList() {
        return alarmInfoList;
    }

    public synchronized void setAlarmInfoList(ArrayList<IP116sAlarm> list) {
        alarmInfoList = list == null ? new ArrayList<IP116sAlarm>() : list;
    }

    public synchronized int getCount() {
        return alarmInfoList.size();
    }

    public synchronized void clearAlarmInfoList() {
        // A new list, since the screen may still hold the old one as its own.
        alarmInfoList = new ArrayList<IP116sAlarm>();
    }
}
