package com.selnevik.aw1bean;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.custom.view.BasePopupWindow;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month of the calendar grid with arrows to the months before and after, over cancel and OK.
 * The callers count months from 1 and years in four digits; the grid adapters take months from 0
 * (Calendar.MONTH) and years less 1900 (Date.getYear()), so gridMonth and gridYear convert.
 */
abstract class CalendarPopupWindow extends BasePopupWindow
{
	private final GridView grid;
	private final TextView title;
	// the first day of the month shown
	private final Calendar shown = Calendar.getInstance();

	/** Opens on month (from 1) of year; -1 in either opens on this month. */
	CalendarPopupWindow(Activity activity, int month, int year)
	{
		super(activity, R.layout.views_popup_calendar);
		grid = (GridView) mMenuView.findViewById(R.id.views_calendar_grid);
		title = (TextView) mMenuView.findViewById(R.id.views_calendar_title);
		shown.set(Calendar.DATE, 1);
		if (month != -1 && year != -1)
		{
			shown.set(year, month - 1, 1);
		}

		// The grid's weeks start on Sunday.
		LinearLayout week = (LinearLayout) mMenuView.findViewById(R.id.views_calendar_week);
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++)
		{
			TextView name = new TextView(activity);
			name.setText(names[i]);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text_hint));
			week.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}

		mMenuView.findViewById(R.id.views_calendar_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shown.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		mMenuView.findViewById(R.id.views_calendar_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shown.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		// Only the days of the month shown can be picked; the cells of the months around it are
		// hidden.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Calendar day = Calendar.getInstance();
				day.setTime((Date) parent.getItemAtPosition(position));
				if (day.get(Calendar.MONTH) == shown.get(Calendar.MONTH))
				{
					onDayClick(day.get(Calendar.DATE), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
					showMonth();
				}
			}
		});
		setOkCancel();
	}

	/** Draws the month shown with the current choice; the subclass calls it once it is set up. */
	protected void showMonth()
	{
		title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shown.getTime()));
		// The adapters move the Calendar they are given, so each gets a copy.
		grid.setAdapter(makeAdapter((Calendar) shown.clone()));
	}

	protected abstract BaseAdapter makeAdapter(Calendar month);

	/** A day of the month shown was tapped: month from 1, four-digit year. */
	protected abstract void onDayClick(int day, int month, int year);

	static int gridMonth(int month)
	{
		return month == -1 ? -1 : month - 1;
	}

	static int gridYear(int year)
	{
		return year == -1 ? -1 : year - 1900;
	}

	/** Orders dates: yyyyMMdd as a number. */
	static int dayKey(int day, int month, int year)
	{
		return year * 10000 + month * 100 + day;
	}
}
