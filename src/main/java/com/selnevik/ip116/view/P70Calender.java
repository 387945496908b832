package com.selnevik.ip116.view;

import android.app.Activity;
import android.view.View;

import com.selnevik.aw1bean.AW1MultipleCalender;
import com.selnevik.aw1bean.IMultipleCalendarCallback;

/**
 * The date range of the camera's notification list: the hub's range calendar, reporting to
 * ICalenderCallback. Months from 1, four-digit years; -1 where nothing was picked yet.
 */
public class P70Calender {

	private final AW1MultipleCalender calender;

	public P70Calender(Activity context, final ICalenderCallback callback, int bDay, int bMonth, int bYear,
			int eDay, int eMonth, int eYear) {
		calender = new AW1MultipleCalender(context, new IMultipleCalendarCallback() {
			@Override
			public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear,
					int endYear) {
				callback.onBirthCallBack(beginDay, endDay, beginMonth, endMonth, beginYear, endYear);
			}
		}, bDay, bMonth, bYear, eDay, eMonth, eYear);
	}

	/**
	 * Not a PopupWindow itself: the callers pass findViewById's result, which would not choose
	 * between PopupWindow's View and IBinder overloads.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		calender.showAtLocation(parent, gravity, x, y);
	}
}
