/*
 * Feeds a GridView that shows one month as 42 day cells and highlights a single chosen date. The
 * constructor stores the Activity and builds the dates with getDates, which first calls
 * UpdateStartDateForMonth to rewind the supplied Calendar to the Sunday on or before the 1st. It
 * then sizes cells with getGridWidth and records the chosen day, month and year. getView reads
 * these fields for each cell, marking the matching date and hiding days from neighbouring months.
 */
package com.selnevik.aw1bean;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarSingleGridViewAdapter extends BaseAdapter
{
	private Activity activity;
	// 用来展示日期
	private Calendar calStartDate = Calendar.getInstance();
	/**
	 * Copy of the start instant, taken before getDates moves calStartDate.
	 */
	private Calendar calDate = Calendar.getInstance();
	
	private int mDisplayWidth = 0;
	private int mGridWidth = 0;
	
	private LayoutInflater mInflater;
	
	private List<Date> mListData = new ArrayList<Date>();
	
	/**
	 * The chosen date; the month must be 0-based because getView compares it with Calendar.MONTH.
	 */
	private int mBeginYear;
	private int mBeginMonth;
	private int mBeginDay;
	
	// 当前显示的月份和年份
	private int iMonthViewCurrentMonth = 0;
	private int iViewCurrentYear = 0;
	// 今天的日期
	private  int theCurrentDay = 0 ;
	private  int theCurrentMonth= 0 ;
	/**
	 * Set from the clock when the grid is built and not refreshed afterwards.
	 */
	private  int theCurrentYear= 0 ;
	
	Resources resources;
	
	private Aw1Calender mainActivity;
	
	public CalendarSingleGridViewAdapter(Activity activity, Aw1Calender mainActivity,
										 Calendar startDate,int buttonIndex,int beginDay,int beginMonth, int beginYear) 
	{
		// getDates runs before the chosen date is stored, since only getView reads it; the
		// caller's Calendar is kept by reference and moved by getDates.
		this.mainActivity = mainActivity;
		this.activity = activity;
		resources = activity.getResources();
		this.calStartDate = startDate;
		calDate.setTime(startDate.getTime());
		getDates();
		
		mInflater = LayoutInflater.from(activity);
		getGridWidth();
		
		this.mBeginDay = beginDay;
		this.mBeginMonth = beginMonth;
		this.mBeginYear = beginYear;
	}
	
	/**
	 * Goes to the 1st, then back dayOfWeek days to a Sunday; e.g. a Friday 1st (DAY_OF_WEEK 6)
	 * moves back five days.
	 */
	private void UpdateStartDateForMonth()
	{
		calStartDate.set(Calendar.DATE, 1);// 设置成1号
		// 记录当前显示的月份和年份
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iViewCurrentYear = calStartDate.get(Calendar.YEAR);
		
		// 当前日期
		theCurrentDay = java.util.Calendar.getInstance().get(Calendar.DATE);// 当前日期
		theCurrentMonth = java.util.Calendar.getInstance().get(Calendar.MONTH);
		theCurrentYear = java.util.Calendar.getInstance().get(Calendar.YEAR);// 当前年份
		
		// 星期一是2 星期天是1
		// gridview 第一个空格位
		int iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;
		int dayOfWeek = iDay < 0 ? 6 : iDay;
		calStartDate.add(Calendar.DAY_OF_WEEK, -dayOfWeek);
	}
	
	private void getDates() 
	{
		UpdateStartDateForMonth();
		// Adds 42 consecutive days, forming six Sunday-first rows.
		for (int i = 1; i <= 42; i++) {
			mListData.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	/**
	 * 计算每一个itemview的宽度
	 */
	private void getGridWidth() 
	{
		mDisplayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		float density = activity.getResources().getDisplayMetrics().density;
		// Screen width less 46 dp, split into seven columns with integer division.
		mGridWidth = (mDisplayWidth - (int) (density * 46.0f)) / 7;
	}
	
	@Override
	public int getCount() {
		return mListData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.aw1_calendar_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.itemPic = (ImageView) convertView.findViewById(R.id.aw1_cal_grid_pic_imgv);
			viewHolder.itemPicMask = (ImageView) convertView.findViewById(R.id.aw1_cal_grid_mask_imgv);
			viewHolder.itemDay = (TextView) convertView.findViewById(R.id.aw1_cal_day_tv);
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.aw1_cal_grid_rlt);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Date thisDate = (Date) getItem(position);
		
		// Day and year come from Date getters, and monthIndex comes from Calendar; all three must
		// equal the stored date for the highlight.
		int day = thisDate.getDate();
		int month = thisDate.getMonth();
		int year = thisDate.getYear();
		
		Calendar thisDateCaledar = Calendar.getInstance();
		thisDateCaledar.setTime(thisDate);
		int monthIndex = thisDateCaledar.get(Calendar.MONTH);
		
		viewHolder.itemDay.setText(String.valueOf(day + ""));
		
		viewHolder.itemPic.setVisibility(View.GONE);
		viewHolder.itemPicMask.setVisibility(View.GONE);
		
		//设置选择样式
		if(day == mBeginDay && monthIndex == mBeginMonth && year == mBeginYear)
		{
			// Only the exact chosen date gets select01 and white text; every other cell resets
			// both, which clears state left by a recycled view.
			viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select01);
			viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
		}
		else
		{
			//重置颜色
			viewHolder.itemLayout.setBackgroundResource(0);
			viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
		}
		
		//将上一月和下一月展示的日期隐藏
		if(monthIndex == iMonthViewCurrentMonth)
		{
			// Cells outside the displayed month are hidden but keep their grid positions.
			viewHolder.itemLayout.setVisibility(View.VISIBLE);
			if(theCurrentMonth == monthIndex
					&& TextUtils.equals(viewHolder.itemDay.getText(),String.valueOf(theCurrentDay)))
			{
				if(iViewCurrentYear != 0
						&& iViewCurrentYear == theCurrentYear)
				{
					// 今天不做特殊显示
				}
			}
		}
		else
		{
			viewHolder.itemLayout.setVisibility(View.GONE);
		}
		
		// Row height and inner square both use mGridWidth, giving square cells.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mGridWidth);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(mGridWidth, mGridWidth);
		viewHolder.itemLayout.setLayoutParams(params2);
		convertView.setLayoutParams(params);
		
		return convertView;
	}
	
	private class ViewHolder
	{
		public ImageView itemPic;
		public ImageView itemPicMask;
		public TextView itemDay;// 日期文本
		public RelativeLayout itemLayout;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	
	/**
	 * Compares only the day-of-month fields, so the same day number in different months gives
	 * true.
	 */
	private Boolean equalsDate(Date date1, Date date2) 
	{
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(date1.getTime());

		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(date2.getTime());

		int day1 = cal1.get(Calendar.DATE);
		int day2 = cal2.get(Calendar.DATE);

		if (day2 == day1) 
		{
			return true;
		} 
		else 
		{
			return false;
		}	
	}

}
