package com.selnevik.aw1bean;

/**
 * The range chosen in AW1MultipleCalender: months from 1, four-digit years; an end day of -1 means
 * only the begin day was picked.
 */
public interface IMultipleCalendarCallback
{
    void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear);
}
