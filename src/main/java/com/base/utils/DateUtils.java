package com.base.utils;

import android.text.TextUtils;

import com.base.database.Account;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Seconds since 1970 as text, formatted with the pattern in the phone's time zone.
     */
    public static String stampToDate(String stampSeconds, String pattern) {
        long lt = Long.parseLong(stampSeconds) * 1000L;
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(lt));
    }

    /**
     * The other way: a date in the pattern, read in the phone's time zone, as seconds since 1970
     * in text. A date that does not parse gives "0".
     */
    public static String date2Stamp(String date, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern, Locale.US).parse(date).getTime() / 1000L);
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * True when now lies in the access a shared account was given: its period "yyyyMMdd-yyyyMMdd",
     * its daily window "HHmm-HHmm" and its week days ("1" Monday to "7" Sunday). An empty or
     * "_empty" part does not limit.
     */
    public static boolean myChecAuthDate(Account account) {
        if (account == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        String period = account.getmPeriod();
        if (isSet(period) && period.contains("-")) {
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now.getTime());
            String begin = period.substring(0, period.indexOf("-"));
            String end = period.substring(period.indexOf("-") + 1);
            if (today.compareTo(begin) < 0 || today.compareTo(end) > 0) {
                return false;
            }
        }
        String time = account.getmTime();
        if (isSet(time) && time.contains("-")) {
            String hhmm = new SimpleDateFormat("HHmm", Locale.US).format(now.getTime());
            String begin = time.substring(0, time.indexOf("-"));
            String end = time.substring(time.indexOf("-") + 1);
            if (hhmm.compareTo(begin) < 0 || hhmm.compareTo(end) > 0) {
                return false;
            }
        }
        String day = account.getmDay();
        if (isSet(day)) {
            // Calendar counts Sunday as 1; the share settings count Monday as 1 and Sunday as 7.
            int weekDay = now.get(Calendar.DAY_OF_WEEK) - 1;
            if (weekDay == 0) {
                weekDay = 7;
            }
            if (!day.contains(String.valueOf(weekDay))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSet(String value) {
        return !TextUtils.isEmpty(value) && !value.equals("_empty");
    }
}
