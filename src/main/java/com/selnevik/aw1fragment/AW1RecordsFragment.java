/*
 * Shows a gateway's history records in a pull-to-refresh list, with an "all"/"alarm" filter and a
 * calendar button placed in the host activity's title bar. Each request stores a random seq and
 * goes out through the four-argument getHistoryInfo overload. Replies arrive on the event bus in
 * onEventMainThread, which drops those whose cached seq does not match. It parses the his_data
 * entries into RecordsInfo objects, appends them to recordsInfos and redraws MyAdapter, which adds
 * a date header above the first row of each day. The handler's delayed messages retry every 5 s
 * while the list is empty, and the view gives up after 15 s. Choosing a calendar range sends a
 * period request and replaces this fragment with AW1ScreenRecordsFragment.
 */
package com.selnevik.aw1fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.aw1.RecordsInfo;
import com.selnevik.aw1bean.AW1MultipleCalender;
import com.selnevik.aw1bean.Aw1Calender;
import com.selnevik.aw1bean.IMultipleCalendarCallback;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要实现的功能是显示设置、操作历史，主要由两个不同数据的列表组成
 *
 */

public class AW1RecordsFragment extends SelnevikBaseFragment implements View.OnClickListener, IMultipleCalendarCallback {

    private static final Log LOG = Log.getLog();
    /**
     * Tag under which the search fragment is added and later found again, so an existing instance
     * is reused.
     */
    private static final String HISTORY_SEARCH = "history_search";
    /**
     * Handler message that ends the initial 15 s wait and shows either the list or the empty text.
     */
    protected static final int TIME_OUT = 0;
    /**
     * Handler message that re-requests page 1 every 5 s while no record has arrived.
     */
    protected static final int TIMEOUT_GETRECORD = 1;
    private RelativeLayout mTitlt_rl;
    private ImageButton actionBack;
    private ImageButton actionRightEdit;
    private Aw1Calender menuAw1Calender;
    private TextView actionAll, actionAlarm;
    /**
     * A value of -1 means no date has been picked yet; the calendar click replaces each -1 with
     * today's value before opening the popup.
     */
    private int mBeginDay = -1;
    private int mBeginMonth = -1;
    private int mBeginYear = -1;
    private int mEndDay = -1;
    private int mEndMonth = -1;
    private int mEndYear = -1;
    private int mStartTime;
    private int mEndTime;
    private View view;
    private PullToRefreshListView recordsListView;
    public ListView mListview;
    private TextView noRecord_tv;
    /**
     * Filter sent with every request, either "all" or "alarm"; it is switched by the two title
     * tabs.
     */
    private String mAlarmType = "all";
    /**
     * Page number for the next request; it starts at 1, rises on a pull-up and goes back to 1 on
     * every reset.
     */
    private int mPageCount = 1;
    /**
     * Date pattern picked by getDateFormat from the cached setting; all three choices are 10
     * characters long, which the substring split in onEventMainThread relies on.
     */
    private String dataFormat = "yyyy/MM/dd";
    private String mInPage = "all";
    private AW1MultipleCalender menuAw1MultipleCalender;
    private FragmentTransaction ft;
    private FragmentManager ftm;
    private TextView title_tv;
    private RelativeLayout title_rl;
    /**
     * Holds every date already given a header, joined together; getView searches it with indexOf.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Dates that have a header row; the list is filled and cleared in step with buffer.
     */
    private List<String> stringList = new ArrayList<String>();
    /**
     * Positions, as strings, where a header was first drawn, so the same row shows it again when
     * it is redrawn.
     */
    private List<String> mShowTitle = new ArrayList<String>();
    private MyAdapter adapter;
    private ProgressBar progressBar;
    private List<RecordsInfo> recordsInfos;
    /**
     * Set once a calendar search is launched so replies meant for the search fragment are ignored
     * here; onResume clears it.
     */
    private boolean isSearching = false;
    /**
     * Remembers which tab is selected (true for alarm) so onResume can restore the tab opacities.
     */
    private boolean isClick = false;
    private String tm_fm;
    private String currentGid;
    private int index;
    private SimpleDateFormat dateFormat;
    /**
     * Random number from 0 to 99 sent with the latest request; replies whose cached seq differs
     * are dropped.
     */
    private int seq = 0;
    /**
     * Runs both timeout messages on the main thread, because they change views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    // Stops the refresh animation whether or not records came back within 15 s.
                    recordsListView.onRefreshComplete();
                    if (recordsInfos.size() > 0) {
                        recordsListView.setVisibility(View.VISIBLE);
                        noRecord_tv.setVisibility(View.GONE);
                        title_rl.setVisibility(View.VISIBLE);
                    } else {
                        recordsListView.setVisibility(View.GONE);
                        title_rl.setVisibility(View.INVISIBLE);
                        noRecord_tv.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
                case TIMEOUT_GETRECORD:
                    if (recordsInfos.size() == 0) {
                        // Schedules itself again before resetting, so the reload repeats every 5 s
                        // until a reply fills recordsInfos.
                        handler.sendEmptyMessageDelayed(TIMEOUT_GETRECORD, 5000);
                        resetListData();
                    } else {
                        // Records are present, so the pending 15 s timeout message is no longer
                        // needed.
                        handler.removeMessages(TIME_OUT);
                    }
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onEventMainThread to receive replies; onDestroy unregisters.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Order matters: the views must exist before the first request. The handler is cleared before
     * the two 15 s timeouts and the 5 s retry are scheduled, so nothing left from an earlier view
     * remains queued.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aw1_records_fragment, null);
        initActionTitle();
        initView();
        getHistoryInfo(mAlarmType, mPageCount);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, 15000);
        handler.sendEmptyMessageDelayed(TIME_OUT, 15000);
        handler.sendEmptyMessageDelayed(TIMEOUT_GETRECORD, 5000);
        return view;
    }

    /**
     * The title views belong to the host activity, not to this fragment's layout, so they are
     * looked up through getActivity(). The "all" tab starts at full opacity and the "alarm" tab at
     * 0.4.
     */
    private void initActionTitle() {
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.action_center2);
        rl.setVisibility(View.GONE);
        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.title_conent1);
        ll.setVisibility(View.VISIBLE);

        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);

        actionBack.setImageResource(R.drawable.smanso_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1_records_calender);
        actionRightEdit.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);

        actionAll = (TextView) getActivity().findViewById(R.id.action_menu_conent_Left);
        actionAlarm = (TextView) getActivity().findViewById(R.id.action_menu_conent_right);
        actionAlarm.setAlpha(0.4f);
        actionAll.setAlpha(1);

        actionAll.setOnClickListener(this);
        actionAlarm.setOnClickListener(this);
        actionRightEdit.setOnClickListener(this);
    }

    /**
     * Binds the list and adapter, creates the empty recordsInfos, and reads the per-gateway date
     * setting cached under gid + "tm_fm". A missing or empty value means pattern 0; the chosen
     * pattern gets "-HH:mm:ss" appended with US locale so each record can be split into date and
     * time.
     */
    private void initView() {
        title_rl = (RelativeLayout) view.findViewById(R.id.indexes_rl);
        title_tv = (TextView) view.findViewById(R.id.indexes_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recordsListView = (PullToRefreshListView) view.findViewById(R.id.PullToRefresh_lv);
        mListview = recordsListView.getRefreshableView();
        noRecord_tv = (TextView) view.findViewById(R.id.no_record);
        noRecord_tv.setVisibility(View.GONE);
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();
        adapter = new MyAdapter();
        mListview.setAdapter(adapter);
        recordsInfos = new ArrayList<RecordsInfo>();
        currentGid = getCache().getAW1Gid();
        tm_fm = mMemoryCache.get(currentGid + "tm_fm");
        if (tm_fm == null || TextUtils.equals(tm_fm, "")) {
            index = 0;
        } else {
            index = Integer.valueOf(tm_fm);
        }

        getDateFormat(index);
        dateFormat = new SimpleDateFormat(dataFormat + "-HH:mm:ss", Locale.US);
        // Shows the refresh indicator at once; the listener is attached only afterwards.
        recordsListView.setRefreshing();     //自动刷新一次
        recordsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 clears every list, including the header bookkeeping, and reloads page 1.
                // Type 2 asks for the next page and keeps the rows already shown, so the reply is
                // appended.
                int type = recordsListView.getRefreshType();
                if (type == 1) {
                    buffer.delete(0, buffer.length());
                    stringList.clear();
                    mShowTitle.clear();
                    recordsInfos.clear();
                    mPageCount = 1;
                    getHistoryInfo(mAlarmType, mPageCount);
                    adapter.notifyDataSetChanged();
                } else if (type == 2) {
                    mPageCount += 1;
                    getHistoryInfo(mAlarmType, mPageCount);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Updates the floating date header as the list scrolls. At position 0 it is
                // hidden; otherwise it shows the date of the record one before the first visible
                // position, so firstVisibleItem 3 shows record 2's date.
                if (recordsInfos != null && recordsInfos.size() > 0) {
                    if (firstVisibleItem == 0) {
                        title_rl.setVisibility(View.INVISIBLE);
                    } else {
                        title_rl.setVisibility(View.VISIBLE);
                        title_tv.setText(recordsInfos.get(firstVisibleItem - 1).getTimeYear());
                    }
                }
            }
        });
    }

    /**
     * Maps the cached setting to a pattern: 0 gives year/month/day, 1 month/day/year, 2
     * day/month/year. Any other value leaves the current pattern unchanged.
     */
    public void getDateFormat(int time_zone) {
        if (time_zone == 0) {
            dataFormat = "yyyy/MM/dd";
        }
        if (time_zone == 1) {
            dataFormat = "MM/dd/yyyy";
        }
        if (time_zone == 2) {
            dataFormat = "dd/MM/yyyy";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        title_rl.setVisibility(View.INVISIBLE);
        isSearching = false;
        if (isClick) {
            actionAlarm.setAlpha(1.0f);
            actionAll.setAlpha(0.4f);
        } else {
            actionAlarm.setAlpha(0.4f);
            actionAll.setAlpha(1f);
        }
    }

    /**
     * A fresh seq is stored in the field before sending, so only the reply to this latest request
     * passes the filter in onEventMainThread.
     */
    private void getHistoryInfo(String alarm_type, int page) {
        seq = (int) (Math.random() * 100);
        Long time = System.currentTimeMillis();
        getHistoryInfo(time, alarm_type, page, seq);
    }

    /**
     * When start equals end, both bounds are moved back by 86400 seconds, one day; otherwise they
     * are sent unchanged. The request uses the "period" type, and the new seq is kept in the field
     * so onBirthCallBack can pass it to the search fragment.
     */
    private void getCalendarHistoryInfo(String alarm_type, int start, int end) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            if (start == end) {
                obj.put("start", start - 86400);
                obj.put("end", end - 86400);
            } else {
                obj.put("start", start);
                obj.put("end", end);
            }
            seq = (int) (Math.random() * 100);
            Long time = System.currentTimeMillis();
            getCalendarHistoryInfo(time, "period", obj, alarm_type, seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取历史记录队列
     */
    public void onEventMainThread(ResponseMessageEvent event) {
    	//收到历史记录队列回复消息时清楚超时Handler信息
        handler.removeMessages(TIME_OUT);
        if (isSearching)
            return;
        // When the cache holds no seq, the filter is skipped and every reply is accepted.
        String mSeq = mApp.getMemoryCache().get(currentGid + "seq");
        //过滤seq不对的回调
        if (!TextUtils.isEmpty(mSeq)) {
            if (Integer.parseInt(mSeq) != seq)
                return;
        }

        // Only a reply that passes the seq check cancels the timeout dialog.
        handler.removeCallbacks(runnable);
        recordsListView.onRefreshComplete();

        String msg = event.getMsg();
        // Cheap text check that skips replies without history data before any JSON parsing.
        if (!msg.contains("his_data")) {
            return;
        }
        try {
            try {
                JSONObject jsnobject = new JSONObject(msg);
                int cmd = jsnobject.getInt("cmd");
                JSONObject jsonobj = (JSONObject) jsnobject.get("msg");
                LOG.e("MSG ---111- >" + msg);

                // Only replies with this command number are turned into rows; others are parsed
                // and then ignored.
                if (cmd == 1005) {

                    JSONArray hisArray = jsonobj.getJSONArray("his_data");
                    int hisArrayLength = hisArray.length();
                    for (int i = 0; i < hisArrayLength; i++) {
                        String dStr = hisArray.getString(i);
                        // Each array element is read as a string and parsed again as its own JSON
                        // object. Keys that are not listed below are ignored.
                        JSONObject itemDO = new JSONObject(dStr);
                        Iterator itemIt = itemDO.keys();

                        RecordsInfo info = new RecordsInfo();
                        while (itemIt.hasNext()) {
                            String infoOption = itemIt.next().toString();
                            String infoVal = itemDO.getString(infoOption);
                            if (infoOption == null)
                                infoOption = "";
                            if (infoVal == null) {
                                infoVal = "";
                            }

                            if (infoOption.equals("typ")) {
                                // Numeric keys are read with getInt or getLong; a non-numeric
                                // value throws JSONException, which ends the loop and skips the
                                // view update below. Records already added stay in the list.
                                info.setTyp(itemDO.getInt(infoOption));
                            } else if (infoOption.equals("text")) {
                                info.setText(infoVal);
                            } else if (infoOption.equals("text_change")) {
                                info.setTextChange(itemDO.getInt(infoOption));
                            } else if (infoOption.equals("trig_type")) {
                                info.setTrigType(itemDO.getInt(infoOption));
                            } else if (infoOption.equals("num")) {
                                info.setNum(itemDO.getInt(infoOption));
                            } else if (infoOption.equals("time")) {
                                info.setTime(itemDO.getLong(infoOption));
                            } else if (infoOption.equals("dst")) {
                                info.setDst(itemDO.getInt(infoOption));
                            } else if (infoOption.equals("timezone")) {
                                // The prefix turns an offset such as "+08:00" into a zone ID that
                                // TimeZone.getTimeZone understands; an ID it cannot parse gives
                                // GMT.
                                info.setTimeZone("GMT" + infoVal);
                            } else if (infoOption.equals("pid")) {
                                info.setPid(itemDO.getInt(infoOption));
                            } else if (infoOption.equals("a_type")) {
                                info.setAType(itemDO.getInt(infoOption));
                            } else if (infoOption.equals("user")) {
                                info.setNickName(infoVal);
                            }
                        }
                        //计算出日期和具体时间
                        TimeZone zone = TimeZone.getTimeZone(info.getTimeZone());
                        // The shared formatter is given each record's own zone before formatting,
                        // so rows from different zones show their local time.
                        dateFormat.setTimeZone(zone);
                        if (info.getDst() == 1) {
                            // A dst flag of 1 adds one hour, 3600 seconds, since time is in
                            // seconds; it is multiplied by 1000 below.
                            info.setTime(info.getTime() + 3600L);
                        }

                        Date date = new Date(info.getTime() * 1000L);
                        String dateAndTime = dateFormat.format(date);
                        // With a pattern such as dd/MM/yyyy-HH:mm:ss, characters 0 to 9 are the
                        // date, index 10 is the dash, and index 11 onward is the time of day.
                        String timeYear = dateAndTime.substring(0, 10);
                        String timeDay = dateAndTime.substring(11, dateAndTime.length());
                        info.setTimeYear(timeYear);
                        info.setTimeDay(timeDay);
                        recordsInfos.add(info);
                    }
                    progressBar.setVisibility(View.GONE);

                    // Counts the whole list, not just this page, so a later empty page keeps the
                    // earlier rows visible.
                    if (recordsInfos.size() == 0) {
                        noRecord_tv.setVisibility(View.VISIBLE);
                        recordsListView.setVisibility(View.GONE);
                        title_rl.setVisibility(View.INVISIBLE);
                    } else {
                        noRecord_tv.setVisibility(View.GONE);
                        recordsListView.setVisibility(View.VISIBLE);
                        title_rl.setVisibility(View.VISIBLE);
                        title_tv.setText(recordsInfos.get(0).getTimeYear());
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } finally {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Renders recordsInfos directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null or empty list reports zero rows.
            return recordsInfos == null || recordsInfos.size() == 0 ? 0
                    : recordsInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return recordsInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row's Holder from its tag so findViewById runs only when a row is
            // first inflated.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aw1_record_list_itme, null);
                holder.indexes_rl = (RelativeLayout) convertView.findViewById(R.id.indexes_rl);
                holder.indexes_tv = (TextView) convertView.findViewById(R.id.indexes_tv);
                holder.records_name = (TextView) convertView.findViewById(R.id.alarm_name);
                holder.records_time = (TextView) convertView.findViewById(R.id.alarm_time);
                holder.records_timezone = (TextView) convertView.findViewById(R.id.aw1_alarm_timezone);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            RecordsInfo mInfo = recordsInfos.get(position);
            String mTitles = mInfo.getTimeYear();
            String mtimedetail = mInfo.getTimeDay();
            String name = mInfo.getAlarmName();
            int type = mInfo.getTyp();
            
            
            // The header shows at the first position where a date is rendered. The buffer
            // concatenates dates already seen, and mShowTitle keeps that header on the same
            // position when the row is redrawn. All three lists are cleared in resetListData and on a
            // pull-down.
            if (buffer.indexOf(mTitles) == -1) {
                stringList.add(mTitles);
                mShowTitle.add(String.valueOf(position));
            }
            
            // Records with typ 11 get one text color and all others a second one.
            if (type == 11) {
                holder.records_name.setTextColor(Color.parseColor("#EB3636"));
            } else {
                holder.records_name.setTextColor(Color.parseColor("#3D424D"));
            }
            holder.indexes_tv.setText(mTitles);
            holder.records_name.setText(name);
            holder.records_time.setText(mtimedetail);
            if (stringList.contains(mTitles) && buffer.indexOf(mTitles) == -1) {
                buffer.append(mTitles);
                holder.indexes_rl.setVisibility(View.VISIBLE);
            } else if (stringList.contains(mTitles) && buffer.indexOf(mTitles) != -1 && mShowTitle.contains(String.valueOf(position))) {
                holder.indexes_rl.setVisibility(View.VISIBLE);
            } else {
                holder.indexes_rl.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    /**
     * Row view cache stored as the convertView tag; getView fills it once per inflated row.
     */
    public class Holder {
        private TextView indexes_tv;
        private RelativeLayout indexes_rl;
        private TextView records_name;
        private TextView records_time;
        public TextView records_timezone;
    }

    @Override
    public boolean onBack() {
        startDevicesListFragment();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_menuAndback:
                startDevicesListFragment();
                break;
            // Switching tabs changes the filter and restarts from page 1 through resetListData.
            // isClick records the choice for onResume.
            case R.id.action_menu_conent_Left:
                mInPage = "all";
                actionAlarm.setAlpha(0.4f);
                actionAll.setAlpha(1f);
                mAlarmType = "all";
                resetListData();
                isClick = false;
                break;
            case R.id.action_menu_conent_right:
                mInPage = "alarm";
                actionAlarm.setAlpha(1.0f);
                actionAll.setAlpha(0.4f);
                mAlarmType = "alarm";
                resetListData();
                isClick = true;
                break;
            case R.id.action_right_right_image:
                // Fills any date left unset with today's values, so the popup opens on today the
                // first time and on the stored values after that.
                if (mBeginDay == -1)
                    mBeginDay = DateUtils.getDay();
                if (mBeginMonth == -1)
                    mBeginMonth = DateUtils.getMonth();
                if (mBeginYear == -1)
                    mBeginYear = DateUtils.getYear();
                if (mEndDay == -1)
                    mEndDay = DateUtils.getDay();
                if (mEndMonth == -1)
                    mEndMonth = DateUtils.getMonth();
                if (mEndYear == -1)
                    mEndYear = DateUtils.getYear();
                menuAw1MultipleCalender = new AW1MultipleCalender(getActivity(), this, mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
                menuAw1MultipleCalender.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the 15 s timeout dialog so it cannot appear after the fragment stops; the
        // handler's own messages are cleared in onDestroyView.
        handler.removeCallbacks(runnable);
    }
    
    /**
     * Fires 15 s after the view is created unless a matching reply arrives first; it stops the
     * refresh animation and shows the timeout dialog.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recordsListView.onRefreshComplete();
            SelnevikDialog.showMessageDialog(R.string.chaoshi);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending timeout and retry so none runs against views that no longer exist.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 刷新数据重置数据
     */
    private void resetListData() {
        title_rl.setVisibility(View.INVISIBLE);
        buffer.delete(0, buffer.length());
        stringList.clear();
        recordsInfos.clear();
        mShowTitle.clear();
        mPageCount = 1;
        getHistoryInfo(mAlarmType, mPageCount);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreate so the bus no longer delivers events to this
        // fragment.
        EventBusFactory.getInstance().unregister(this);
    }

    public void onEvent(EventMessage mEventMessage) {
    }

    /**
     * Pads single-digit values with a leading zero: 7 becomes "07" and 12 stays "12". This gives
     * the fixed-width digits that yyyyMMddHHmm parsing needs.
     */
    public String num2String(int num) {
        String result = num + "";
        if (num < 10) {
            result = "0" + num;
        }
        return result;
    }

    /**
     * 日历回调
     *
     * @param beginDay
     * @param endDay
     * @param beginMonth
     * @param endMonth
     * @param beginYear
     * @param endYear
     */
    @Override
    public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear) {
        if (beginDay == -1 || beginMonth == -1 || beginYear == -1) {
            return;
        }

        String mbeginDay, mbeginMonth;
        String mbeginYear;
        String mEndDay, mEndMonth;
        String mEndYear;

        mbeginDay = num2String(beginDay);
        mbeginMonth = num2String(beginMonth);
        mbeginYear = num2String(beginYear);

        mEndDay = num2String(endDay);
        mEndMonth = num2String(endMonth);
        mEndYear = num2String(endYear);

        if (endDay == -1) {
            mEndDay = mbeginDay;
        }

        // Reads the date setting again so the range label uses the same order as the row dates,
        // with any value other than 0 or 1 giving day/month/year.
        tm_fm = mMemoryCache.get(currentGid + "tm_fm");
        if (tm_fm == null || TextUtils.equals(tm_fm, "")) {
            index = 0;
        } else {
            index = Integer.valueOf(tm_fm);
        }
        String StartTimes = "";
        String EndTimes = "";

        if (index == 0) {
            StartTimes = mbeginYear + "/" + mbeginMonth + "/" + mbeginDay;
            EndTimes = mEndYear + "/" + mEndMonth + "/" + mEndDay;
        } else if (index == 1) {
            StartTimes = mbeginMonth + "/" + mbeginDay + "/" + mbeginYear;
            EndTimes = mEndMonth + "/" + mEndDay + "/" + mEndYear;
        } else {
            StartTimes = mbeginDay + "/" + mbeginMonth + "/" + mbeginYear;
            EndTimes = mEndDay + "/" + mEndMonth + "/" + mEndYear;
        }
        LOG.e("time begin=" + mbeginYear + "/" + mbeginMonth + "/" + mbeginDay);
        LOG.e("time end=" + mEndYear + "/" + mEndMonth + "/" + mEndDay);
        // The range runs from 00:00 on the begin day to 23:59 on the end day; date2Stamp's string
        // result is parsed as an int.
        mStartTime = Integer.parseInt(DateUtils.date2Stamp(mbeginYear + mbeginMonth + mbeginDay + "0000", "yyyyMMddHHmm"));
        mEndTime = Integer.parseInt(DateUtils.date2Stamp(mEndYear + mEndMonth + mEndDay + "2359", "yyyyMMddHHmm"));
        LOG.e("mStartTime--" + mStartTime);
        LOG.e("mStartTime--" + mEndTime);
        getCalendarHistoryInfo(mAlarmType, mStartTime, mEndTime);

        // Looks up an existing search fragment by tag before creating a new one, so repeated
        // searches use the same instance.
        AW1ScreenRecordsFragment mAW1ScreenRecordsFragment = (AW1ScreenRecordsFragment) ftm.findFragmentByTag(HISTORY_SEARCH);
        if (mAW1ScreenRecordsFragment == null) {
            mAW1ScreenRecordsFragment = new AW1ScreenRecordsFragment();
        }

        Bundle mBundle = new Bundle();
        // A single day gives a label such as "05/03/2020"-style text; a range joins the two labels
        // with "-". The seq from getCalendarHistoryInfo is passed along with the range and filter.
        if (StartTimes.equals(EndTimes)) {
            mBundle.putString("TimeDate", StartTimes);
        } else {
            mBundle.putString("TimeDate", StartTimes + "-" + EndTimes);
        }
        mBundle.putInt("startTime", mStartTime);
        mBundle.putInt("endTime", mEndTime);
        mBundle.putString("mAlarmType", mAlarmType);
        mBundle.putInt("seq", seq);
        mAW1ScreenRecordsFragment.setArguments(mBundle);

        FragmentTransaction transaction = ftm.beginTransaction();
        transaction.replace(R.id.content_frame, mAW1ScreenRecordsFragment, HISTORY_SEARCH);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Adding to the back stack lets the back button return to this list, which brings onResume
        // and clears isSearching.
        transaction.addToBackStack(null);
        transaction.commit();
        // Set after the transaction so replies arriving for the search are ignored here; the list
        // is emptied to match.
        isSearching = true;
        recordsInfos.clear();
        adapter.notifyDataSetChanged();
    }
}
