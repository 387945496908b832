/*
 * Feeds a GridView that shows one month as 42 day cells and shades a chosen date range across
 * them. A constructor stores the Activity and builds the dates through getDates. getDates first
 * calls UpdateStartDateForMonth, which rewinds the supplied Calendar to the Sunday on or before
 * the 1st. The constructor then sizes cells with getGridWidth and records the range's begin and
 * end. getView reads these fields for every cell drawn: it picks a background from where the date
 * sits relative to the range, hides days outside the displayed month, recolours today and greys
 * out future dates. The single-date constructor marks the missing end day with -1, which getView
 * checks to draw a lone start cell.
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

public class CalendarGridViewAdapter extends BaseAdapter
{
	private Activity activity;
	// 用来展示日期
	private Calendar calStartDate = Calendar.getInstance();
	/**
	 * Copy of the start instant, taken before getDates moves calStartDate.
	 */
	private Calendar calDate = Calendar.getInstance();
	
	/**
	 * Screen width in pixels and the derived square cell size, both set once by getGridWidth.
	 */
	private int mDisplayWidth = 0;
	private int mGridWidth = 0;
	
	private LayoutInflater mInflater;
	
	/**
	 * The 42 dates shown, Sunday first; positions map to grid cells left to right, top to bottom.
	 */
	private List<Date> mListData = new ArrayList<Date>();
	
	/**
	 * Range start; the month must be 0-based because getView compares it with the Calendar.MONTH
	 * value in monthIndex.
	 */
	private int mBeginYear;
	private int mBeginMonth;
	private int mBeginDay;
	
	/**
	 * Range end; an mEndDay of -1 means no end day has been chosen, which changes the start cell's
	 * drawable.
	 */
	private int mEndYear;
	private int mEndMonth;
	private int mEndDay;
	
	// 今天的日期
	private  int theCurrentDay = 0 ;
	/**
	 * Set from the clock when the grid is built and not refreshed afterwards.
	 */
	private  int theCurrentMonth= 0 ;
	private  int theCurrentYear= 0 ;
	// 当前显示的月份和年份
	private int iMonthViewCurrentMonth = 0;
	/**
	 * Month and year of the displayed month's 1st; cells whose month differs from
	 * iMonthViewCurrentMonth are hidden.
	 */
	private int iYearViewCurrentYear = 0;
	
	Resources resources;
	
	private Aw1Calender mainActivity;
	/**
	 * Each constructor sets only one of these; the other stays null.
	 */
	private AW1MultipleCalender mainActivity2;
	
	// 双时间段
	public CalendarGridViewAdapter(Activity activity2, AW1MultipleCalender mainActivity,
			Calendar startDate, int buttonIndex,int beginDay,
			int endDay, int beginMonth, int endMonth, int beginYear, int endYear) 
	{
		// Order matters: getDates needs calStartDate and getGridWidth needs activity, while the
		// range fields are only read later by getView.
		this.mainActivity2 = mainActivity;
		
		this.activity = activity2;
		resources = activity.getResources();
		
		// The caller's Calendar object is kept by reference, so getDates leaves that same instance
		// 42 days after the grid's first Sunday.
		this.calStartDate = startDate;
		calDate.setTime(startDate.getTime());
		
		getDates();
		
		mInflater = LayoutInflater.from(activity2);
		getGridWidth();
		
		this.mBeginDay = beginDay;
		this.mEndDay = endDay;
		this.mBeginMonth = beginMonth;
		this.mEndMonth = endMonth;
		this.mBeginYear = beginYear;
		this.mEndYear = endYear;
	}
	
	// 单时间段
	public CalendarGridViewAdapter(Activity activity, Aw1Calender mainActivity,
			Calendar startDate,int buttonIndex, int beginDay,
			int beginMonth, int beginYear)
	{
		// Same setup order as the two-range constructor; only the range fields differ.
		this.mainActivity = mainActivity;
		
		this.activity = activity;
		resources = activity.getResources();
		
		this.calStartDate = startDate;
		calDate.setTime(startDate.getTime());
		
		getDates();
		
		mInflater = LayoutInflater.from(activity);
		getGridWidth();
		
		// The end year and month match the begin, and mEndDay is -1 because there is no end day.
		this.mBeginDay = beginDay;
		this.mBeginMonth = beginMonth;
		this.mBeginYear = beginYear;
		this.mEndDay = -1;
		this.mEndMonth = beginMonth;
		this.mEndYear = beginYear;
	}
	
	/**
	 * Moves calStartDate to the 1st, records the displayed month and year and today's date, then
	 * steps back to the Sunday that opens the first grid row.
	 */
	private void UpdateStartDateForMonth()
	{
		calStartDate.set(Calendar.DATE, 1);// 设置成1号
		// 记录当前显示的月份和年份
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iYearViewCurrentYear = calStartDate.get(Calendar.YEAR);
		
		// 当前日期
		
		theCurrentMonth = java.util.Calendar.getInstance().get(Calendar.MONTH);
		theCurrentDay = java.util.Calendar.getInstance().get(Calendar.DATE);// 当前日期
		theCurrentYear = java.util.Calendar.getInstance().get(Calendar.YEAR);// 当前年份
		
		// 星期一是2 星期天是1
		// gridview 第一个空格位
		int iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;
		// Example: a 1st on a Wednesday has DAY_OF_WEEK 4, so dayOfWeek is 3 and the start moves
		// back three days to Sunday; a Sunday 1st stays where it is.
		int dayOfWeek = iDay < 0 ? 6 : iDay;
		calStartDate.add(Calendar.DAY_OF_WEEK, -dayOfWeek);
	}
	
	/**
	 * Appends 42 consecutive days from the rewound start. Six rows are enough because a 31-day
	 * month starting on a Saturday reaches into the sixth row. Each getTime() call yields a new
	 * Date, so list entries do not shift as calStartDate advances.
	 */
	private void getDates() 
	{
		UpdateStartDateForMonth();
		for (int i = 1; i <= 42; i++) {
			mListData.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	/**
	 * 计算gridview中每一个itemview的宽度
	 */
	private void getGridWidth() 
	{
		// Uses the default display's width in pixels, not the parent view's width.
		mDisplayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		float density = activity.getResources().getDisplayMetrics().density;
		// 46 dp is subtracted before splitting into seven columns; e.g. 1080 px at density 3.0
		// gives (1080 - 138) / 7 = 134 px, with integer division dropping the remainder.
		mGridWidth = (mDisplayWidth - (int) (density * 46.0f)) / 7;
	}
	
	@Override
	public int getCount() {
		// Always 42, since only getDates fills the list and each constructor calls it once.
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
		// Binds one cell: reuses or creates the holder, writes the day number, chooses a
		// background by comparing the cell's year, month and day with the range, then applies
		// visibility, today's colour and the future-date grey in that order, each able to override
		// the previous text colour.
		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			// A cell is inflated only when no recycled view is offered; its sub-views are cached
			// in a ViewHolder stored as the tag.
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
		
		Calendar thisDateCaledar = Calendar.getInstance();
		thisDateCaledar.setTime(thisDate);
		
		// 0-based month from Calendar, compared with mBeginMonth, mEndMonth and
		// iMonthViewCurrentMonth.
		int monthIndex = thisDateCaledar.get(Calendar.MONTH);

		// Day and year come from Date getters in the default time zone; year is compared directly
		// with mBeginYear and mEndYear.
		int day = thisDate.getDate();
		int year = thisDate.getYear();
		
		// This text is compared later with today's day number to find today's cell.
		viewHolder.itemDay.setText(String.valueOf(day + ""));
		
		// Both image views are hidden for every cell in this adapter.
		viewHolder.itemPic.setVisibility(View.GONE);
		viewHolder.itemPicMask.setVisibility(View.GONE);
		
		//设置时间选择样式
		if(mBeginYear == mEndYear && mBeginYear == year)
		{
			// Range inside one year and the cell in that year: months strictly between begin and
			// end are fully shaded.
			if(mBeginMonth < monthIndex && monthIndex < mEndMonth)
			{
				//四个角
				if(position%7 == 0)
				{
					// The Sunday column (position % 7 == 0) and the Saturday column ((position +
					// 1) % 7 == 0) get edge drawables for the ends of each shaded row; middle
					// columns get a flat background colour.
					viewHolder.itemLayout.setBackgroundResource(R.drawable.aw1_select04);
				}
				else if((position+1)%7 == 0)
				{
					viewHolder.itemLayout.setBackgroundResource(R.drawable.aw1_select03);
				}
				else
				{
					viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.selnevik_calendar_bg));
				}
				viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
			}
			else if(mBeginMonth == monthIndex && monthIndex < mEndMonth)
			{
				// Begin month of a range that ends in a later month: the begin day is the
				// highlighted start and later days are shaded.
				if(mBeginDay == day)
				{
					//未选择结束日期时
					if(mEndDay == -1)
					{
						// selnevik_select01 marks a start with no end chosen (mEndDay -1);
						// select02 marks a start that has an end.
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select01);//灰色1
					}
					else
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select02);//灰色2
					}
					viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
				}
				else if(mBeginDay < day)
				{
					//四个角
					if(position%7 == 0)
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select04);
					}
					else if((position+1)%7 == 0)
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select03);
					}
					else
					{
						viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.selnevik_calendar_bg));
					}
					viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
				}
			}
			else if(mBeginMonth < monthIndex && monthIndex == mEndMonth)
			{
				// End month of a range that began in an earlier month: the end day gets select05
				// and earlier days are shaded.
				if(mEndDay == day)//结束日期
				{
					viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select05);
					viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
				}
				else if(mEndDay > day)
				{
					//四个角
					if(position%7 == 0)
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select04);
					}
					else if((position+1)%7 == 0)
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select03);
					}
					else
					{
						viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.selnevik_calendar_bg));
					}
					viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
				}
			}
			else if(mBeginMonth == monthIndex && monthIndex == mEndMonth)
			{
				//开始和结束在同一个月
				if((mBeginDay <= day && mEndDay >= day) || (mBeginDay == day && mEndDay == -1))
				{
					// Begin and end in the same month. The second test catches the single-date
					// case, where mEndDay is -1 and the first test fails for every day; e.g. begin
					// 12 with end -1 marks only the 12th.
					if(mBeginDay == day || mEndDay == day)
					{
						if(mBeginDay == day)
						{
							if(mEndDay == -1)
							{
								viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select01);//灰色1
							}
							else
							{
								viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select02);//灰色2
							}
							
							//灰色条区间同一天时
							if(mBeginDay == mEndDay)
							{
								// A one-day range replaces select02 with select01, so it looks
								// like a lone start.
								viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select01);//灰色1
							}
						}
						else if(mEndDay == day)
						{
							viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select05);
						}
						
						viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
					}
					else
					{
						//四个角
						if(position%7 == 0)
						{
							viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select04);
						}
						else if((position+1)%7 == 0)
						{
							viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select03);
						}
						else
						{
							viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.selnevik_calendar_bg));
						}
						viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
					}
				}
			}
			else
			{
				//重置颜色
				viewHolder.itemLayout.setBackgroundResource(0);
				// Months outside the range in this year clear any background left over from a
				// recycled view.
				viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
			}
		}
		//开始和结束年份之间的年份
		else if(mBeginYear < year && year < mEndYear)
		{
			//四个角
			if(position%7 == 0)
			{
				// Years strictly between begin and end: every day is shaded, using the same
				// edge-column rule.
				viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select04);
			}
			else if((position+1)%7 == 0)
			{
				viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select03);
			}
			else
			{
				viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.selnevik_calendar_bg));
			}
			viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
		}
		//开始年份
		else if(mBeginYear == year && year < mEndYear)
		{
			// Begin year of a multi-year range: the begin day is highlighted, later days in that
			// month and all later months are shaded.
			if(mBeginMonth == monthIndex)
			{
				if(mBeginDay == day)
				{
					if(mEndDay == -1)
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select01);//灰色1
					}
					else
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select02);//灰色2
					}
					viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
				}
				else if(mBeginDay < day)//开始日期之后
				{
					//四个角
					if(position%7 == 0)
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select04);
					}
					else if((position+1)%7 == 0)
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select03);
					}
					else
					{
						viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.selnevik_calendar_bg));
					}
					viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
				}
				else
				{
					//重置颜色
					viewHolder.itemLayout.setBackgroundResource(0);
					viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
				}
			}
			else if(mBeginMonth < monthIndex)
			{
				//四个角
				if(position%7 == 0)
				{
					viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select04);
				}
				else if((position+1)%7 == 0)
				{
					viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select03);
				}
				else
				{
					viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.selnevik_calendar_bg));
				}
				viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
			}
			else
			{
				//重置颜色
				viewHolder.itemLayout.setBackgroundResource(0);
				viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
			}
		}
		else if(mBeginYear < year && year == mEndYear)
		{
			// End year of a multi-year range: earlier months and the end month's days before the
			// end day are shaded.
			if(mEndMonth == monthIndex)
			{
				if(mEndDay == day)//结束日期
				{
					viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select05);
					viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
				}
				else if(mEndDay > day)//灰色条区间内
				{
					//四个角
					if(position%7 == 0)
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select04);
					}
					else if((position+1)%7 == 0)
					{
						viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select03);
					}
					else
					{
						viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.selnevik_calendar_bg));
					}
					viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
				}
				else
				{
					//重置颜色
					viewHolder.itemLayout.setBackgroundResource(0);
					viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
				}
			}
			else if(mEndMonth > monthIndex)
			{
				//四个角
				if(position%7 == 0)
				{
					viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select04);
				}
				else if((position+1)%7 == 0)
				{
					viewHolder.itemLayout.setBackgroundResource(R.drawable.selnevik_select03);
				}
				else
				{
					viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.selnevik_calendar_bg));
				}
				viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
			}
			else
			{
				//重置颜色
				viewHolder.itemLayout.setBackgroundResource(0);
				viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
			}
		}
		else
		{
			//重置颜色
			viewHolder.itemLayout.setBackgroundResource(0);
			// Years outside the range reset background and text colour.
			viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1_nc_text));
		}

		//将上一月和下一月展示的日期隐藏
		if(monthIndex == iMonthViewCurrentMonth)
		{
			// Leading and trailing days from neighbouring months stay in the list but are hidden,
			// so the grid keeps its 42 positions.
			viewHolder.itemLayout.setVisibility(View.VISIBLE);
			// Today is found by month and day text, then by year; a begin or end day that is today
			// keeps white text, and any other today cell gets aw1s_setting_text.
			if( theCurrentMonth == monthIndex
					&& TextUtils.equals(viewHolder.itemDay.getText(),String.valueOf(theCurrentDay)))
			{
				if(iYearViewCurrentYear != 0
						&& iYearViewCurrentYear == theCurrentYear)
				{
					if((mEndDay == day && mEndMonth == monthIndex && mEndYear == year)
							|| (mBeginDay == day && mBeginMonth == monthIndex && mBeginYear == year))
					{
						viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
					}
					else
					{
						viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
					}
				}
			}
		}
		else
		{
			viewHolder.itemLayout.setVisibility(View.GONE);
		}
		
		//当天以后的日期显示为灰色
		Date today = new Date();//今天
		// Any cell whose instant is later than now gets white_gray text, overriding every earlier
		// colour choice.
		if(thisDate.getTime()>today.getTime())
		{
			viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white_gray));
		}

		// Row height and the inner square both use mGridWidth, so each cell is a square of the
		// computed width.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mGridWidth);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(mGridWidth, mGridWidth);
		viewHolder.itemLayout.setLayoutParams(params2);
		convertView.setLayoutParams(params);
		
		return convertView;
	}
	
	/**
	 * Caches the cell's sub-views so findViewById runs only when a cell is inflated.
	 */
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
		// Only delegates; the date list is fixed after construction, so a refresh re-runs getView
		// over the same 42 dates.
		super.notifyDataSetChanged();
	}
	
	/**
	 * Compares only the day-of-month fields in the default time zone, so 5 March and 5 April give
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
