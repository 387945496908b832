package com.selnevik.ip116.view;

/**
 * The range P70Calender reports: months from 1, four-digit years.
 */
public interface ICalenderCallback {
	void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear);
}
