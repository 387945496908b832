package com.selnevik.aw1bean;

/**
 * Callers pass the chosen date as separate year, month and day values, and no range check is made
 * here.
 */
public interface ICalendarCallback
{
    /**
     * 出生日期回调
     * @param year
     * @param month
     * @param day
     */
    void onBirthCallBack(int year,int month,int day);
}
