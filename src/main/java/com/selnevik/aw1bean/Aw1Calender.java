package com.selnevik.aw1bean;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.Calendar;

/**
 * Picks one date. It opens on the month of the date given, with that date marked; a tap marks
 * another, and OK hands the marked date to the callback. The tag tells the caller which of its
 * dates the popup was opened for.
 */
public class Aw1Calender extends CalendarPopupWindow
{
	private final ICalendarCallback callback;
	private int mDay;
	private int mMonth;
	private int mYear;
	private int tag;

	/** Month from 1, four-digit year; -1 in a part means nothing chosen yet. */
	public Aw1Calender(Activity activity, ICalendarCallback callback, int day, int month, int year)
	{
		super(activity, month, year);
		this.callback = callback;
		mDay = day;
		mMonth = month;
		mYear = year;
		showMonth();
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public int getTag()
	{
		return tag;
	}

	@Override
	protected BaseAdapter makeAdapter(Calendar month)
	{
		return new CalendarSingleGridViewAdapter(mActivity, this, month, 0, mDay, gridMonth(mMonth), gridYear(mYear));
	}

	@Override
	protected void onDayClick(int day, int month, int year)
	{
		mDay = day;
		mMonth = month;
		mYear = year;
	}

	/**
	 * The callback gets day, month, year in this order, the order its implementer
	 * (AcessSettingFragment) takes them in, though ICalendarCallback names them year, month, day.
	 */
	@Override
	protected void onOk()
	{
		dismiss();
		callback.onBirthCallBack(mDay, mMonth, mYear);
	}
}
