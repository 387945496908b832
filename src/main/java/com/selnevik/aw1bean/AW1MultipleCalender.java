package com.selnevik.aw1bean;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.Calendar;

/**
 * Picks a range of dates up to today. It opens on the begin month with the range given marked. The
 * first tap starts a new range at that day, the second ends it (two taps in either order); OK hands
 * the range to the callback, with end day -1 when only the begin day was picked.
 */
public class AW1MultipleCalender extends CalendarPopupWindow
{
	private final IMultipleCalendarCallback callback;
	private int mBeginDay, mBeginMonth, mBeginYear;
	private int mEndDay, mEndMonth, mEndYear;

	/** Months from 1, four-digit years. */
	public AW1MultipleCalender(Activity activity, IMultipleCalendarCallback callback,
			int beginDay, int beginMonth, int beginYear, int endDay, int endMonth, int endYear)
	{
		super(activity, beginMonth, beginYear);
		this.callback = callback;
		setBegin(beginDay, beginMonth, beginYear);
		setEnd(endDay, endMonth, endYear);
		showMonth();
	}

	private void setBegin(int day, int month, int year)
	{
		mBeginDay = day;
		mBeginMonth = month;
		mBeginYear = year;
	}

	private void setEnd(int day, int month, int year)
	{
		mEndDay = day;
		mEndMonth = month;
		mEndYear = year;
	}

	@Override
	protected BaseAdapter makeAdapter(Calendar month)
	{
		return new CalendarGridViewAdapter(mActivity, this, month, 0, mBeginDay, mEndDay,
				gridMonth(mBeginMonth), gridMonth(mEndMonth), gridYear(mBeginYear), gridYear(mEndYear));
	}

	@Override
	protected void onDayClick(int day, int month, int year)
	{
		Calendar now = Calendar.getInstance();
		int picked = dayKey(day, month, year);
		// Later days are greyed in the grid: there is nothing to find there yet.
		if (picked > dayKey(now.get(Calendar.DATE), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)))
		{
			return;
		}
		if (mEndDay != -1 || mBeginDay == -1)
		{
			// A new range. The adapter marks a begin day without an end only when the end's month
			// and year are the begin's.
			setBegin(day, month, year);
			setEnd(-1, month, year);
		}
		else if (picked < dayKey(mBeginDay, mBeginMonth, mBeginYear))
		{
			setEnd(mBeginDay, mBeginMonth, mBeginYear);
			setBegin(day, month, year);
		}
		else
		{
			setEnd(day, month, year);
		}
	}

	@Override
	protected void onOk()
	{
		dismiss();
		callback.onBirthCallBack(mBeginDay, mEndDay, mBeginMonth, mEndMonth, mBeginYear, mEndYear);
	}
}
