/*
 * Shows a paged, pull-to-refresh list of history records for one date range, with a floating date
 * header above the list. onCreateView reads the fragment arguments, builds a date pattern from a
 * cached format index and posts a 15-second timeout. Each refresh gesture sends a "period" request
 * through getCalendarHistoryInfo with a fresh random seq. Replies arrive on the event bus in
 * onEventMainThread, where they are filtered by "his_data" and seq, parsed into RecordsInfo
 * objects and appended to recordsInfos. The adapter puts a date header above the first row of each
 * date, using buffer, stringList and mShowTitle, which only a pull-down reload clears.
 */
package com.selnevik.aw1fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.aw1.RecordsInfo;
import com.selnevik.aw1bean.Aw1Calender;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.fragment.SelnevikBaseFragment;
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

public class AW1ScreenRecordsFragment extends SelnevikBaseFragment implements View.OnClickListener {

    private final static Log LOG = Log.getLog();
    /**********录像*********/
    private TextView title_tv;
    private ImageButton actionBack;
    private TextView actionName;
    private PullToRefreshListView recordsListView;
    private RelativeLayout title_rl;
    private TextView noRecords_tv;
    /**
     * Runs the timeout runnable; a reply event or onStop removes it before it fires.
     */
    private Handler handler;

    /**
     * Stays null until onResume creates it, and onEventMainThread and onScroll do nothing while it
     * is null; a pull-down reload empties it.
     */
    private List<RecordsInfo> recordsInfos;
    private FragmentManager ftm;
    private FragmentTransaction ft;

    private MyAdapter adapter;
    private Aw1Calender menuAw1Calender;
    private RelativeLayout mTitlt_rl;

    private View view;
    private int mBeginDay = -1;
    private int mBeginYear = -1;
    private int mEndDay = -1;
    private int mBeginMonth = -1;
    private int mEndMonth = -1;
    private int mEndYear = -1;

    /**
     * Filled from the "mAlarmType" argument and sent with every page request.
     */
    private String mAlarmType = "all";
    /**
     * Starts at 1, goes back to 1 on a pull-down reload and goes up by one on each pull-up.
     */
    private int mPageCount = 1;
    private int mStartTime, mEndTime;
    /**
     * getDateFormat replaces this; dateFormat then appends "-HH:mm:ss", so the date part is always
     * ten characters and the time part starts at index 11.
     */
    private String dataFormat = "yyyy/MM/dd";

    private String mInPage = "all";
    /**
     * Every date string that has already had its header shown, joined together; indexOf checks
     * whether a date is in it.
     */
    private StringBuffer buffer = new StringBuffer();
    private List<String> stringList = new ArrayList<>();
    /**
     * List positions, stored as strings, that are the first row of their date, so the header comes
     * back when such a row is rebound after scrolling.
     */
    private List<String> mShowTitle = new ArrayList<>();

    /**
     * Only 0, 1 and 2 select a pattern in getDateFormat; any other value keeps "yyyy/MM/dd".
     */
    private int index; //日期格式的序号
    private String tm_fm;//年月日制式
    private String currentGid;
    /**
     * Set from the "seq" argument, then replaced by a random 0–99 value before each request;
     * onEventMainThread compares replies against it.
     */
    private int seq = 0;
    private SimpleDateFormat dateFormat; //时间格式化

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers so onEventMainThread receives ResponseMessageEvent; onDestroy unregisters.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aw1_screen_records_fragment, null);
        initActionTitle();
        initView();
        handler = new Handler();
        // Armed once, here. If no event arrives within 15 s, the runnable stops the refresh
        // spinner and shows the timeout message.
        handler.postDelayed(runnable, 15 * 1000);
        return view;
    }

    private void initActionTitle() {
        // getArguments() must not be null; this method reads the "mAlarmType" and "TimeDate" keys.
        mAlarmType = this.getArguments().getString("mAlarmType");
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(
                R.id.action_title_background);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        RelativeLayout actionCenter = (RelativeLayout) getActivity().findViewById(
                R.id.action_center2);
        actionCenter.setVisibility(View.VISIBLE);
        LinearLayout actionCenter1 = (LinearLayout) getActivity().findViewById(
                R.id.title_conent1);
        actionCenter1.setVisibility(View.GONE);
        actionBack = (ImageButton) getActivity().findViewById(
                R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.smanso_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionBack.setOnClickListener(this);
        actionName = (TextView) getActivity().findViewById(
                R.id.action_center_title_name);
        actionName.setText(this.getArguments().getString("TimeDate"));
        actionName.setVisibility(View.VISIBLE);
        actionName.setTextColor(getResources().getColor(R.color.k1_actionbar_text));
        ImageButton actionStateRight = (ImageButton) getActivity().findViewById(
                R.id.action_right_right_image);
        actionStateRight.setVisibility(View.VISIBLE);
        actionStateRight.setImageResource(R.drawable.pt180_replay_time);
        // The right action button ends up hidden.
        actionStateRight.setVisibility(View.GONE);
    }

    private void initView() {
        title_rl = (RelativeLayout) view.findViewById(R.id.indexes_rl);
        title_tv = (TextView) view.findViewById(R.id.indexes_tv);
        mAlarmType = this.getArguments().getString("mAlarmType");
        recordsListView = (PullToRefreshListView) view.findViewById(R.id.PullToRefresh_lv);
        noRecords_tv = (TextView) view.findViewById(R.id.no_record);
        // The inner ListView from the pull-to-refresh wrapper; the adapter and the scroll listener
        // go on it, not on the wrapper.
        mListview = recordsListView.getRefreshableView();
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();
        adapter = new MyAdapter();
        mListview.setAdapter(adapter);
        seq = getArguments().getInt("seq");
        // Kept final so the refresh listener sends the same range for every page.
        final int startTime = this.getArguments().getInt("startTime");
        final int endTime = this.getArguments().getInt("endTime");
        currentGid = getCache().getAW1Gid();
        tm_fm = mMemoryCache.get(currentGid + "tm_fm");
        // A missing or empty cached value means format 0; any other value must be numeric, or
        // Integer.valueOf throws NumberFormatException.
        if (tm_fm == null || TextUtils.equals(tm_fm, "")) {
            index = 0;
        } else {
            index = Integer.valueOf(tm_fm);
        }
        getDateFormat(index);
        // Locale.US keeps the digits and separators fixed, which the fixed-offset substrings in
        // onEventMainThread rely on.
        dateFormat = new SimpleDateFormat(dataFormat + "-HH:mm:ss", Locale.US);
        recordsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 1 = pull down (reload first page), 2 = pull up (next page)
                if (recordsListView.getRefreshType() == 1) {
                    // A reload clears the rows and all header-tracking state, so headers are
                    // worked out again from position 0.
                    recordsInfos.clear();
                    buffer.setLength(0);
                    stringList.clear();
                    mShowTitle.clear();
                    mPageCount = 1;
                    getCalendarHistoryInfo(mAlarmType, startTime, endTime, mPageCount);
                    adapter.notifyDataSetChanged();
                } else if (recordsListView.getRefreshType() == 2) {
                    // The next page is appended to the current rows; this notifyDataSetChanged
                    // runs before the reply, and the new rows show once onEventMainThread adds
                    // them.
                    mPageCount++;
                    getCalendarHistoryInfo(mAlarmType, startTime, endTime, mPageCount);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (recordsInfos != null) {
                    if (recordsInfos.size() > 0) {
                        // Row 0 hides the floating header; otherwise the header shows the date of
                        // the row before the first visible one, so firstVisibleItem 3 shows
                        // recordsInfos[2]'s date.
                        if (firstVisibleItem == 0) {
                            title_rl.setVisibility(View.INVISIBLE);
                        } else {
                            title_rl.setVisibility(View.VISIBLE);
                            title_tv.setText(recordsInfos.get(firstVisibleItem - 1).getTimeYear());
                        }
                    }
                }
            }
        });
    }

    //获取日历type = period的录像回放的接口
    private void getCalendarHistoryInfo(String alarmType, int startTime, int endTime, int page) {
        JSONObject obj;
        try {
            obj = new JSONObject();
            // When start equals end, both fields become one day (86400 s) earlier, so
            // start=end=172800 sends start 86400 and end 86400; otherwise the range is sent
            // unchanged.
            if (startTime == endTime) {
                obj.put("start", startTime - 24 * 3600);
                obj.put("end", startTime - 24 * 3600);
            } else {
                obj.put("start", startTime);
                obj.put("end", endTime);
            }
            // A new random seq of 0–99 for each request, passed on so the reply can be matched to
            // it.
            seq = (int) (Math.random() * 100);
            getCalendarHistoryInfo(System.currentTimeMillis(), "period", obj, alarmType, page, seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据不同格式选择时间格式
     * @param index
     */
    public void getDateFormat(int index) {
        /**获取yyyy/MM/dd MM/dd/yyyy dd/MM/yyyy这几种格式**/
        if (index == 0) {
            index = 0;
            dataFormat = "yyyy/MM/dd";
        }
        if (index == 1) {
            index = 1;
            dataFormat = "MM/dd/yyyy";
        }
        if (index == 2) {
            index = 2;
            dataFormat = "dd/MM/yyyy";
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new list on each resume drops any rows loaded before; the adapter reads the field, so
        // it sees the new list.
        recordsInfos = new ArrayList<>();
        title_rl.setVisibility(View.INVISIBLE);
    }

    private void getHistoryInfo(String alarmType, int page) {
        seq = (int) (Math.random() * 100);
        getHistoryInfo(System.currentTimeMillis(), alarmType, page, seq);
    }

    /**
     * 加载动画提示，处理超时
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recordsListView.onRefreshComplete();
            SelnevikDialog.showMessageDialog(R.string.chaoshi);
        }
    };

    @Override
    public void onStop() {
        // Removing the timeout here keeps its dialog from appearing after the fragment has
        // stopped.
        handler.removeCallbacks(runnable);
        super.onStop();
    }


    public void onEventMainThread(ResponseMessageEvent Event) {
        // Events that arrive before onCreateView and onResume have run are ignored.
        if (handler == null || recordsInfos == null) {
            return;
        }
        // Any event that gets past the null check stops the timeout and the spinner, even one that
        // the "his_data" filter then rejects.
        handler.removeCallbacks(runnable);
        recordsListView.onRefreshComplete();
        String msg = Event.getMsg();
        if(!msg.contains("his_data")) {
            return;
        }
        // A reply is dropped when the seq cached under this gid differs from the current seq; a
        // missing or empty cached value lets it through.
        String oldSeq = mApp.getMemoryCache().get(currentGid + "seq");
        if (!TextUtils.isEmpty(oldSeq) && Integer.parseInt(oldSeq) != seq) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(msg);
            int cmd = obj.getInt("cmd");
            JSONObject msgJson = (JSONObject) obj.get("msg");
            // Only command 1005 is handled; other commands are parsed and then ignored.
            if (cmd == 1005) {
                JSONArray jsonArray = msgJson.getJSONArray("his_data");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Each array element is itself a JSON string, so it is parsed into its own
                    // object.
                    String str = jsonArray.getString(i);
                    JSONObject jsonObject = new JSONObject(str);
                    Iterator it = jsonObject.keys();
                    RecordsInfo info = new RecordsInfo();
                    while (it.hasNext()) {
                        // Unknown keys are skipped. getInt and getLong throw JSONException on
                        // non-numeric values, and because the catch sits outside the loop this
                        // abandons the rest of the page while keeping rows already added.
                        String key = it.next().toString();
                        String value = jsonObject.getString(key);
                        key = key == null ? "" : key;
                        value = value == null ? "" : value;
                        if (key.equals("typ")) {
                            info.setTyp(jsonObject.getInt(key));
                        } else if (key.equals("text")) {
                            info.setText(value);
                        } else if (key.equals("text_change")) {
                            info.setTextChange(jsonObject.getInt(key));
                        } else if (key.equals("trig_type")) {
                            info.setTrigType(jsonObject.getInt(key));
                        } else if (key.equals("num")) {
                            info.setNum(jsonObject.getInt(key));
                        } else if (key.equals("time")) {
                            info.setTime(jsonObject.getLong(key));
                        } else if (key.equals("dst")) {
                            info.setDst(jsonObject.getInt(key));
                        } else if (key.equals("timezone")) {
                            // The raw value gets a "GMT" prefix, so "+8" becomes "GMT+8";
                            // TimeZone.getTimeZone returns GMT for IDs it does not recognise.
                            info.setTimeZone("GMT" + value);
                        } else if (key.equals("pid")) {
                            info.setPid(jsonObject.getInt(key));
                        } else if (key.equals("a_type")) {
                            info.setAType(jsonObject.getInt(key));
                        } else if (key.equals("user")) { //设置是谁操作的时间名字
                            info.setNickName(value);
                        }
                    }
                    // dateFormat is shared, so each record sets its own zone before it is
                    // formatted.
                    TimeZone timeZone = TimeZone.getTimeZone(info.getTimeZone());
                    dateFormat.setTimeZone(timeZone);
                    // "time" is in seconds; multiplying by 1000 gives the milliseconds Date
                    // expects.
                    Date date = new Date(info.getTime() * 1000);
                    String time = dateFormat.format(date);
                    // Characters 0–9 are the date in the chosen pattern, index 10 is the hyphen
                    // and 11 onward is "HH:mm:ss".
                    String timeYear = time.substring(0, 10);
                    String timeDay = time.substring(11, time.length());
                    info.setTimeYear(timeYear);
                    info.setTimeDay(timeDay);
                    recordsInfos.add(info);
                }
                // Checks the whole accumulated list, so an empty pull-up page after earlier rows
                // still takes the else branch.
                if (recordsInfos.size() == 0) {
                    noRecords_tv.setVisibility(View.VISIBLE);
                    recordsListView.setVisibility(View.GONE);
                    title_rl.setVisibility(View.INVISIBLE);
                } else {
                    title_rl.setVisibility(View.VISIBLE);
                    // The floating header starts with the first row's date.
                    title_tv.setText(recordsInfos.get(0).getTimeYear());
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public boolean onBack() {
        ftm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        /**返回按键 处理**/
        switch (v.getId()) {
            case R.id.action_menuAndback:
                ftm.popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * View references cached in each row's tag, so findViewById runs only when a row view is first
     * inflated.
     */
    public class Holder {
        private RelativeLayout indexes_rl;
        private TextView indexes_tv;
        private TextView records_name;
        private TextView records_time;
        public TextView records_timezone;
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // No rows while the list is null or empty.
            if (recordsInfos == null || recordsInfos.size() == 0) {
                return 0;
            }
            return recordsInfos.size();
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
            RecordsInfo recordsInfo = recordsInfos.get(position);
            String timeYear = recordsInfo.getTimeYear();
            String timeDay = recordsInfo.getTimeDay();
            String alarmName = recordsInfo.getAlarmName();
            int type = recordsInfo.getTyp();
            // The first time a date is seen, it is recorded together with the row's position. For
            // dates A,A,B at rows 0,1,2: row 0 shows header A and stores "0", row 1 hides its
            // header, and row 2 shows header B; when row 0 comes back, the mShowTitle check shows
            // its header again.
            if (buffer.indexOf(timeYear) == -1) {
                stringList.add(timeYear);
                mShowTitle.add(String.valueOf(position));
            }
            // Type 11 is drawn in red; every other type is grey.
            if (type == 11) {
                holder.records_name.setTextColor(Color.parseColor("#EB3636"));
            } else {
                holder.records_name.setTextColor(Color.parseColor("#8b8d96"));
            }
            holder.indexes_tv.setText(timeYear);
            holder.records_name.setText(alarmName);
            holder.records_time.setText(timeDay);
            //如果集合不包含这个对应的String，就将这个String添加进去
            if (stringList.contains(timeYear) && (buffer.indexOf(timeYear) == -1)) {
                buffer.append(timeYear);
                holder.indexes_rl.setVisibility(View.VISIBLE);
                //包含对应的String但是却是属于对应的String的第一个index和position值,也显示该头部
                //比如这个ind现在是2 对应的第一个时间段position是0,那2也要现实它的头部
            } else if (stringList.contains(timeYear) && (buffer.indexOf(timeYear) != -1)
                    && (mShowTitle.contains(String.valueOf(position)))) {
                holder.indexes_rl.setVisibility(View.VISIBLE);
            } else {
                holder.indexes_rl.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Set in initView from the pull-to-refresh wrapper.
     */
    public ListView mListview;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }
}
