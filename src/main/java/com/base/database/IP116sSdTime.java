/*
 * Holds a record's start and end positions, a type string and a timestamp in epoch seconds.
 * Setting the time derives the minute of its GMT day and writes that value to both positions.
 */
package com.base.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IP116sSdTime {
    /**
     * Both positions are overwritten by setTime, so a setter call made before setTime is lost.
     */
    private int startPosition;
    private int endPosition;
    private String recdType;
    private int time;

    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.US);
    private SimpleDateFormat sdf_day = new SimpleDateFormat("yyyyMMdd",Locale.US);
    TimeZone tzone = TimeZone.getTimeZone("GMT+0:00");

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setRecdType(String recdType){
        this.recdType = recdType;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public String getRecdType(){
        return recdType;
    }

    // Stores the timestamp (seconds) and derives the minute offset within its GMT day
    public void setTime(int time){
        
        this.time = time;
        // The 1000L literal makes the product a long, so seconds are multiplied without int
        // overflow.
        Date date =new java.util.Date(time*1000L);
        sdf_day.setTimeZone(tzone);
        String day = sdf_day.format(date);
        int ddtime = getStringToDate(day);
        // Subtracting GMT midnight gives seconds into the day, and dividing by 60 gives the
        // minute. For example, time 3723 formats as day "19700101" with ddtime 0, giving position
        // 62.
        startPosition = (this.time-ddtime)/60;
        endPosition = startPosition;
    }
    
    public int getTime(){
        return this.time;
    }

    /*String转换成10位时间戳 */
    public int getStringToDate(String time) {
        // The time zone is set before parsing so the parsed day means GMT midnight. If parsing
        // fails, the current time is used instead.
        sdf_day.setTimeZone(tzone);
        Date date = new Date();
        try {
            date = sdf_day.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) (date.getTime() / 1000);
    }


}
