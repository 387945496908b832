/*
 * Shows the camera's alarm notification history as a paged pull-to-refresh list, optionally
 * narrowed to a date range picked in a calendar popup. NativeAgent.avNotificationHistory requests
 * a page; the JSON reply arrives as a MediaMsgEvent, parseMsg builds IP116sAlarm objects into
 * alarmInfoListTmp, and refreshEnd copies that buffer into alarmInfoList on the UI thread and
 * rebinds AccountAdapter. The list is also stored in the AlarmManager so onResume can redraw it
 * after playback without a new request. isPulltoRefresh allows one request at a time and blocks
 * row clicks until a reply or a four-second timeout clears it.
 */
package com.selnevik.ip116.fragment;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.data.Cache;
import com.base.database.AlarmManager;
import com.base.database.IP116sAlarm;
import com.base.database.SelnevikManager;
import com.base.event.ALarmIP116Event;
import com.base.event.EventMessage;
import com.base.event.MediaMsgEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.ip116.view.ICalenderCallback;
import com.selnevik.ip116.view.P70Calender;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sNotificationFragment extends IP116sSettingBaseFragment implements ICalenderCallback {

    /**
     * Message code posted to handler as the refresh timeout; handler acts on no other code.
     */
    protected static final int TIME_OUT = 0;
    private static final Log LOG = Log.getLog();
    private View customView;   //整个View


    private ProgressBar progressBar; //进度条
    private TextView noRecords;     //无记录提示

    private PullToRefreshListView mPullToRefresh;
    private ListView mListview;
    private AccountAdapter mAccountAdapter;
    private AlarmManager mDreamcatcherManager;

    /**
     * Number of alarms currently shown; 200 or more shows the warning prompt unless the user has
     * closed it.
     */
    private int AlarmCount = 0;

    private Handler mHandler = new Handler();

    private int yearMonthIndex = 0;

    /**
     * Page of history last requested; 0 is the first page, and the load-more path stops at 19.
     */
    private int cur_page_index = 0;

    private RelativeLayout warning_prompt_rl; //提示部分
    private ImageButton warning_prompt_btn; //按钮
    private ImageButton actionBack, actionTime;
    private TextView actionCenterTitleName;

    private Toast toast;
    /**
     * Cleared only when the user closes the prompt, so the 200-alarm prompt then stays hidden for
     * this instance.
     */
    protected boolean is_warning = true;
    /**
     * Entries in the most recently parsed his_array, counted before the 1970 filter;
     * onEventMainThread treats the result as empty only when this and the list size are both zero.
     */
    private int cur_AlarmCount = 0;
    /**
     * Accumulates parsed alarms across pages; cleared when page 0 arrives or on back, and every
     * read or write is synchronized on the list itself.
     */
    private ArrayList<IP116sAlarm> alarmInfoListTmp = new ArrayList<>();
    /**
     * List bound to the adapter and shared with the AlarmManager; reassigned from the manager in
     * onResume and from the event in onEventMainThread.
     */
    private ArrayList<IP116sAlarm> alarmInfoList = new ArrayList<>();
    private FragmentManager ftm;
    private boolean isPulltoRefresh = false;
    private TextView title_tv;


    private String mNickName;

    /**
     * Date format code from the cache: 1 is month/day/year, 2 is day/month/year, anything else
     * year/month/day; also stamped into each parsed alarm.
     */
    private int index = 0; //时间格式
    /**
     * Last clicked or scrolled-to list view position, one ahead of the matching alarmInfoList
     * index because list position 0 is not an alarm row; -1 means none.
     */
    private int cur_position = -1;

    private String gid;
    private RelativeLayout title_rl; //标题title


    private int mBeginDay = -1;
    private int mBeginYear = -1;
    private int mEndDay = -1;
    private int mBeginMonth = -1;
    private int mEndMonth = -1;
    private int mEndYear = -1;
    /**
     * Range bounds as year, two-digit month and two-digit day joined into one number; -1 before a
     * range is picked and after onBack.
     */
    private int startTime = -1;
    private int endTime = -1;

    private P70Calender menuWindow;
    private Cache cache;

    // Ends a pull-to-refresh that got no answer in time
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Restores a usable list so a request that got no reply doesn't leave row clicks
            // disabled.
            if (msg.what == TIME_OUT) {
                mPullToRefresh.onRefreshComplete();
                isPulltoRefresh = false;
                mListview.setClickable(true);
            }
        }
    };

    /**
     * Receives the range picked in P70Calender, rewrites the action-bar title in the user's date
     * format and requests page 0 for that range, hiding the list behind the progress bar until
     * refreshEnd. Nothing happens unless begin day, month and year are all set.
     */
    @Override
    public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear) {

        final int ONE = 1;
        final int TWO = 2;

        if (beginDay != -1 && beginMonth != -1 && beginYear != -1) {
            // When endDay is -1 the begin day stands in for it, giving a one-day range.
            int lastDay = endDay == -1 ? beginDay : endDay;
            String beginDay_show = numberFormate(beginDay);
            String beginMonth_show = numberFormate(beginMonth);
            String endDay_show = numberFormate(lastDay);
            String endMonth_show = numberFormate(endMonth);
            String start_str;
            String end_str;

            int dateFormat = index;

            if (dateFormat == ONE) {//MM/DD/YYYY
                start_str = beginMonth_show + "/" + beginDay_show + "/" + beginYear;
                end_str = endMonth_show + "/" + endDay_show + "/" + endYear;
            } else if (dateFormat == TWO) {//DD/MM/YYYY
                start_str = beginDay_show + "/" + beginMonth_show + "/" + beginYear;
                end_str = endDay_show + "/" + endMonth_show + "/" + endYear;
            } else {
                start_str = beginYear + "/" + beginMonth_show + "/" + beginDay_show;
                end_str = endYear + "/" + endMonth_show + "/" + endDay_show;
            }
            // Joins year, padded month and padded day into one number; for year Y, month 3 and day
            // 7 the digits are those of Y followed by 0307.
            startTime = Integer.valueOf(beginYear + beginMonth_show + beginDay_show);
            endTime = Integer.valueOf(endYear + endMonth_show + endDay_show);
            // Equal strings mean begin and end fall on the same day, so the title shows one date
            // instead of a range.
            if (TextUtils.equals(start_str, end_str)) {
                actionCenterTitleName.setText(start_str);
            } else {
                actionCenterTitleName.setText(start_str + "-" + end_str);
            }

            // A new range restarts paging from page 0, which also makes parseMsg clear the old
            // buffer.
            cur_page_index = 0;
            NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime); //获取通知
            warning_prompt_rl.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            noRecords.setVisibility(View.GONE);
            mPullToRefresh.setVisibility(View.GONE);

            // The sticky day header stays hidden until refreshEnd shows it with the first alarm's
            // day.
            title_rl.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Pads one-digit values with a leading zero, so 5 gives "05" and 12 stays "12".
     */
    private String numberFormate(int num) {
        String num_str = num + "";
        if (num < 10) {
            num_str = "0" + num;
        }
        return num_str;
    }

    public void onBirthCallBack(String str, int time) {

    }

    /**
     * Registers for event-bus events before any view exists, so onDestroy must unregister to
     * match. Copies a date format kept in the memory cache under gid plus "date_format" into the
     * device cache when present, then reads the format code into index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        cache = getCache();
        gid = getCache().getIP116DeviceId();
        String timeFormat = mApp.getMemoryCache().get(gid + "date_format");
        if (timeFormat != null && !timeFormat.isEmpty()) {
            mApp.getCache().setIP116DeviceTime(timeFormat);
        }
        index = mApp.getCache().getIP116DeviceTime(); //格式
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the returned view becomes the fragment's root.
        customView = inflater.inflate(R.layout.ip116s_frag_new_notification, null);

        // The activity's fragment manager is used, so back and the playback transaction work on
        // the activity's back stack.
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        showActionTitle();
        initView();

        // The nickname is the title of every list row; a fixed name is used when the account has
        // none.
        mNickName = acMger.getAccount(gid).getNickName();
        if (mNickName == null) {
            mNickName = "HD WiFi Camera";
        }
        return customView;
    }

    /**
     * Configures title bar views that live in the activity layout, not in this fragment's view:
     * back pops the back stack and the right button opens the calendar popup.
     */
    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.aw1_ip116_set_setting);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
        actionCenterTitleName.setOnClickListener(this);
        // The last setText wins, so the title reads the notifications string until a range is
        // picked.
        actionCenterTitleName.setText(R.string.ip116_alerts_notifications);
        actionTime = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
        actionTime.setImageResource(R.drawable.ip116s_replay_time);
        actionTime.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ftm.popBackStack();// 回退到上个页面

            }

        });
        actionTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is seeded with the stored range fields and reports the user's choice
                // back through onBirthCallBack on this fragment.
                menuWindow = new P70Calender(getActivity(), IP116sNotificationFragment.this, mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
                menuWindow.showAtLocation(getActivity().
                                findViewById(R.id.RelativeLayout01),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });
    }


    /**
     * Binds the fragment's views and wires the close-prompt button, row clicks, pull refresh and
     * scroll tracking.
     */
    private void initView() {

        title_rl = (RelativeLayout) customView.findViewById(R.id.ip116_title_rl);
        title_tv = (TextView) customView.findViewById(R.id.ip116_title_tv);
        mPullToRefresh = (PullToRefreshListView) customView.findViewById(R.id.ip116_PullToRefresh_lv);
        // The list view inside the pull-to-refresh wrapper, used for the adapter, clicks and
        // scrolling.
        mListview = mPullToRefresh.getRefreshableView();

        progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
        noRecords = (TextView) customView.findViewById(R.id.noRecords);

        warning_prompt_rl = (RelativeLayout) customView.findViewById(R.id.warning_prompt_rl);
        warning_prompt_btn = (ImageButton) customView.findViewById(R.id.cloes_btn);
        warning_prompt_btn.setColorFilter(getResources().getColor(R.color.black));
        warning_prompt_btn.setOnClickListener(new View.OnClickListener() { //关闭提示的点击事件

            @Override
            public void onClick(View v) {
                is_warning = false;
                warning_prompt_rl.setVisibility(View.GONE); // 隐藏提示
            }

        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() { //listview 点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (isPulltoRefresh) {
                    return;
                }
                // List positions run one ahead of alarmInfoList indices, so position minus one
                // selects the alarm; a position equal to the size maps to the last alarm.
                if (alarmInfoList.size() >= position) {
                    cur_position = position;

                    IP116sAlarm alarm = alarmInfoList.get(position - 1);
                    String alarmDay = alarm.getAlarmDay();
                    int rec_offset = alarm.getRecOffset();
                    int rec_state = alarm.getRecState();

                    // Zero offset or zero state means no recording for this alarm, so a single
                    // reused toast is shown instead of opening playback.
                    if (rec_offset == 0 || rec_state == 0) {
                        if (toast == null) {
                            toast = Toast.makeText(getActivity(), R.string.ip116_no_alarm_video, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                        }
                        toast.show();
                        return;
                    }
                    // Cancels a pending timeout before leaving this screen.
                    handler.removeMessages(TIME_OUT);
                    FragmentTransaction transaction = ftm.beginTransaction();
                    transaction.replace(R.id.content_frame, new IP116sAlarmPlaybackFragment(alarm, alarmDay));
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.addToBackStack(null);
                    transaction.commit();

                    int rec_time = alarm.getRecTime();
                    // Writes the read marker that getView checks, so the row's unread circle
                    // disappears after notifyDataSetChanged.
                    cache.setHistoryRecord(gid + rec_time, "history");
                    if (mAccountAdapter != null) {
                        mAccountAdapter.notifyDataSetChanged();
                    }
                }
            }

        });

        mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() { // listivew 刷新事件

            @Override
            public void onRefresh() {
                // Only one history request runs at a time. The flag is cleared in refreshEnd,
                // onEventMainThread, onResume, onBack and on a timeout.
                if (isPulltoRefresh) {
                    return;
                }
                isPulltoRefresh = true;
                mListview.setClickable(false);
                handler.sendEmptyMessageDelayed(TIME_OUT, 4000);
                // Type 1 reloads the first page; type 2 requests the next page.
                if (mPullToRefresh.getRefreshType() == 1) {

                    cur_page_index = 0;

                    NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime); //获取通知
                    warning_prompt_rl.setVisibility(View.GONE);

                    // Rebinds the current list at once; the new result replaces it when refreshEnd
                    // runs.
                    if (mAccountAdapter == null) {
                        mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
                        mListview.setAdapter(mAccountAdapter);
                    } else {
                        mAccountAdapter.update(alarmInfoList);
                        mAccountAdapter.notifyDataSetChanged();
                    }

                } else if (mPullToRefresh.getRefreshType() == 2) {

                    Log.e("tag", "current_page = " + cur_page_index);
                    // Page 19 is the last page asked for, so at most twenty pages load; the
                    // spinner stops without a request.
                    if (cur_page_index == 19) { //没有更多数据
                        isPulltoRefresh = false;
                        mPullToRefresh.onRefreshComplete();
                        return;
                    }

                    // Pages beyond 0 append, since parseMsg clears the buffer only on page 0.
                    cur_page_index += 1;
                    NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime); //获取通知

                }
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            // Keeps the sticky day header in step with scrolling: position 0 hides it, any other
            // first visible position shows the day of alarm firstVisibleItem minus one and saves
            // that position for onResume.
            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {

                if (alarmInfoList == null || alarmInfoList.size() <= 0) {
                    return;
                }

                if (firstVisibleItem == 0) {
                    title_rl.setVisibility(View.INVISIBLE);
                } else {
                    title_rl.setVisibility(View.VISIBLE);
                    title_tv.setText(alarmInfoList.get(firstVisibleItem - 1).getAlarmDay());
                    cur_position = firstVisibleItem;
                }

            }

        });
    }

    /**
     * Binds IP116sAlarm rows, grouping them by day with a header on the first row of each day and
     * marking unread recordings with a circle.
     */
    private class AccountAdapter extends BaseAdapter {

        /**
         * Holder for the row being bound; reset on every getView call.
         */
        private ViewHolder vh = null;
        private ArrayList<IP116sAlarm> mList = new ArrayList<IP116sAlarm>();
        private LayoutInflater mInflater;

        class ViewHolder {
            TextView data, time;
            ImageView pic;
            RelativeLayout date_rlt;
            TextView date_tv;
            ImageView circle;
        }

        public AccountAdapter(Context context, ArrayList<IP116sAlarm> mList) {
            // Keeps the caller's list reference, so changes to that list appear after
            // notifyDataSetChanged.
            this.mList = mList;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Swaps the backing list without notifying; callers follow with notifyDataSetChanged or
         * setAdapter.
         */
        public void update(ArrayList<IP116sAlarm> arrayList) {
            this.mList = arrayList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            vh = null;
            // New rows inflate the layout once and cache their child views in the tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ip116s_item_new_notification, null);
                vh.data = (TextView) convertView.findViewById(R.id.date_title);
                vh.time = (TextView) convertView.findViewById(R.id.time_text);
                vh.pic = (ImageView) convertView.findViewById(R.id.ip116_pic_imagv);
                vh.date_rlt = (RelativeLayout) convertView.findViewById(R.id.ip116_date_rlt);
                vh.date_tv = (TextView) convertView.findViewById(R.id.ip116_date_tv);
                vh.circle = (ImageView) convertView.findViewById(R.id.ip116_have_read_iv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            IP116sAlarm alarm = mList.get(position);
            String day = alarm.getAlarmDay();
            String time = alarm.getAlarmTime();
            int rec_time = alarm.getRecTime();

            vh.date_tv.setText(day);
            vh.data.setText(mNickName);
            vh.time.setText(time);


            // The day header shows on the first row and wherever the day differs from the previous
            // row, ignoring case: days A, A, B put headers on rows 0 and 2.
            if (position == 0) {
                vh.date_rlt.setVisibility(View.VISIBLE);
            } else if ((position > 0) && day.equalsIgnoreCase(mList.get(position - 1).getAlarmDay())) {
                vh.date_rlt.setVisibility(View.GONE);
            } else {
                vh.date_rlt.setVisibility(View.VISIBLE);
            }

            int rec_offset = alarm.getRecOffset();
            int rec_state = alarm.getRecState();
            // Alarms without a recording get the placeholder picture and never the unread circle.
            if (rec_offset == 0 || rec_state == 0) {
                vh.pic.setBackgroundResource(R.drawable.pt180_ic_notificon_pic);
                vh.circle.setVisibility(View.GONE);
            } else {
                // The thumbnail is looked up by the recording time as a string.
                NativeAgent.getInstance().DisplayImage(vh.pic, rec_time + "");

                // A row counts as unread until the item click has stored a history record under
                // gid plus rec_time.
                String strHisory = cache.getHistoryRecord(gid + rec_time);
                if (TextUtils.isEmpty(strHisory)) {
                    vh.circle.setVisibility(View.VISIBLE);
                } else {
                    vh.circle.setVisibility(View.GONE);
                }

            }
            return convertView;
        }
    }

    /**
     * Receives raw device messages from the event bus and passes them to parseMsg.
     */
    public void onEvent(MediaMsgEvent event) {
        String msg = event.getMsg();
        parseMsg(msg);
    }


    public void onEvent(EventMessage event) {

    }

    /**
     * Unwraps the reply: the outer object's "message" holds a "response" string that is itself
     * JSON, and only "history_record_resp" is handled. Each his_array element is another JSON
     * string whose known keys are copied onto a new IP116sAlarm; other keys are ignored, and a
     * JSON error ends parsing with a stack trace.
     */
    protected void parseMsg(String sender_resp_msg) {
        try {
            JSONObject sender_resp_obj = new JSONObject(sender_resp_msg);
            JSONObject message_resp_obj = sender_resp_obj.getJSONObject("message");

            String message_resp_msg = message_resp_obj.getString("response");
            JSONObject resp_obj = new JSONObject(message_resp_msg);

            String resp_action = resp_obj.getString("action");
            if (resp_action == null) {
                return;
            } else if (resp_action.equals("history_record_resp")) {
                int page_index = resp_obj.getInt("page_index");

                // Page 0 starts a new result, so earlier pages are dropped; later pages add onto
                // the buffer.
                if (page_index == 0) {
                    synchronized (alarmInfoListTmp) {
                        alarmInfoListTmp.clear();
                    }
                }

                int content_num = resp_obj.getInt("content_num");
                int total_num = resp_obj.getInt("total_num");
                int final_page = resp_obj.getInt("final_page");

                JSONArray arry = resp_obj.getJSONArray("his_array");
                cur_AlarmCount = arry.length();
                for (int i = 0; i < arry.length(); i++) {
                    String history_info = arry.getString(i);

                    JSONObject obj = new JSONObject(history_info);
                    Iterator<?> it = obj.keys();

                    // Built with the current date format code, which onResume later compares
                    // through getIndexSdf.
                    IP116sAlarm alarm = new IP116sAlarm(index);
                    while (it.hasNext()) {
                        String elem = it.next().toString();
                        if (elem.equals("index")) {
                            int n = obj.getInt(elem);
                            alarm.setIndex(n);
                        } else if (elem.equals("zone_dst")) {
                            int n = obj.getInt(elem);
                            alarm.setZoneDst(n);
                        } else if (elem.equals("zone_hour")) {
                            int n = obj.getInt(elem);
                            alarm.setZoneHour(n);
                        } else if (elem.equals("zone_minute")) {
                            int n = obj.getInt(elem);
                            alarm.setZoneMinute(n);
                        } else if (elem.equals("rec_time")) {
                            int n = obj.getInt(elem);
                            alarm.setRecTime(n);
                        } else if (elem.equals("rec_state")) {
                            int n = obj.getInt(elem);
                            alarm.setRecState(n);
                        } else if (elem.equals("rec_offset")) {
                            int n = obj.getInt(elem);
                            alarm.setRecOffset(n);
                        }
                    }

                    // Derives the day and time strings from the fields set above, so it must run
                    // after the key loop.
                    alarm.updateTime();
                    if (!alarm.getAlarmDay().contains("1970")) { //jni少数据
                        synchronized (alarmInfoListTmp) {
                            alarmInfoListTmp.add(alarm);
                        }
                    }
                }

                // The view updates in refreshEnd are posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshEnd();
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the buffer into alarmInfoList, stores it in the AlarmManager, ends the refresh state
     * and timeout, then shows either the no-records view or the rebound list. Because the buffer
     * holds every page since page 0, the list shows all loaded pages.
     */
    private void refreshEnd() {
        alarmInfoList.clear();
        synchronized (alarmInfoListTmp) {
            alarmInfoList.addAll(alarmInfoListTmp);
        }

        mDreamcatcherManager.setAlarmInfoList(alarmInfoList);      //刷新之后重新设置，控制listview控件只展示本页的信息

        // The lists are updated before this check, so the manager holds the data even when the
        // fragment has no activity.
        if (getActivity() == null) {
            return;
        }

        mPullToRefresh.onRefreshComplete();
        handler.removeMessages(TIME_OUT);
        isPulltoRefresh = false;
        mListview.setClickable(true);

        AlarmCount = alarmInfoList.size(); //报警总数量

        // The no-records view appears whenever nothing is loaded from any page.
        if (AlarmCount == 0) { //暂无信息
            progressBar.setVisibility(View.GONE); //进度条隐藏
            warning_prompt_rl.setVisibility(View.GONE);
            mPullToRefresh.setVisibility(View.GONE);
            noRecords.setVisibility(View.VISIBLE);

            title_rl.setVisibility(View.INVISIBLE);
            return;
        }

        if (mAccountAdapter == null) {
            mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
            mListview.setAdapter(mAccountAdapter);
        } else {
            mAccountAdapter.update(alarmInfoList);
            mAccountAdapter.notifyDataSetChanged();
        }

        // 200 or more alarms show the prompt only while is_warning is set; fewer alarms hide it.
        if (AlarmCount >= 200) {
            if (is_warning) {
                warning_prompt_rl.setVisibility(View.VISIBLE);
            }
        } else {
            warning_prompt_rl.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE); //进度条隐藏
        noRecords.setVisibility(View.GONE);

        title_rl.setVisibility(View.VISIBLE);
        // AlarmCount is above zero here, so element 0 exists.
        title_tv.setText(alarmInfoList.get(0).getAlarmDay());
        mPullToRefresh.setVisibility(View.VISIBLE);
        mAccountAdapter.notifyDataSetChanged();

    }

    /**
     * Takes a ready list from the event bus on the main thread, replaces alarmInfoList with it and
     * updates the same views as refreshEnd. The empty branch needs both the event list and the
     * last parsed page to be empty; it hides the progress bar and list.
     */
    public void onEventMainThread(ALarmIP116Event mEvent) {

        alarmInfoList = mEvent.getAlarmList();

        mDreamcatcherManager.setAlarmInfoList(alarmInfoList);      //刷新之后重新设置，控制listview控件只展示本页的信息

        if (getActivity() == null) {
            return;
        }

        mPullToRefresh.onRefreshComplete();
        isPulltoRefresh = false;
        mListview.setClickable(true);

        AlarmCount = alarmInfoList.size(); //报警总数量

        if (cur_AlarmCount == 0 && AlarmCount == 0) { //暂无信息
            progressBar.setVisibility(View.GONE); //进度条隐藏
            warning_prompt_rl.setVisibility(View.GONE);
            mPullToRefresh.setVisibility(View.GONE);
            return;
        }

        if (mAccountAdapter == null) {
            mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
            mListview.setAdapter(mAccountAdapter);
        } else {
            mAccountAdapter.update(alarmInfoList);
            mAccountAdapter.notifyDataSetChanged();
        }

        if (AlarmCount >= 200) {
            if (is_warning) {
                warning_prompt_rl.setVisibility(View.VISIBLE);
            }
        } else {
            warning_prompt_rl.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE); //进度条隐藏
        mPullToRefresh.setVisibility(View.VISIBLE);
        mAccountAdapter.notifyDataSetChanged();

    }


    /**
     * Resets paging, range and lists, and drops the adapter so the next onResume builds a new one,
     * then pops the back stack and returns true.
     */
    @Override
    public boolean onBack() {
        cur_position = -1;
        isPulltoRefresh = false;
        cur_page_index = 0;
        startTime = -1;
        endTime = -1;
        mDreamcatcherManager.clearAlarmInfoList();
        alarmInfoList.clear();
        synchronized (alarmInfoListTmp) {
            alarmInfoListTmp.clear();
        }
        mAccountAdapter = null;
        ftm.popBackStack();// 回退到上个页面
        return true;
    }

    /**
     * Restores the list from the AlarmManager when it holds alarms built with the current date
     * format; otherwise requests page cur_page_index with -1 for both range bounds.
     */
    @Override
    public void onResume() {
        super.onResume();
        title_rl.setVisibility(View.INVISIBLE); //标题
        isPulltoRefresh = false;
        mDreamcatcherManager = SelnevikManager.getAlarmManager(getActivity());
        alarmInfoList = mDreamcatcherManager.getAlarmInfoList();
        AlarmCount = mDreamcatcherManager.getCount();
        // A format mismatch means the stored day strings use another format, so history is
        // requested again instead.
        if (alarmInfoList.size() > 0 && alarmInfoList.get(0).getIndexSdf() == index) {
            if (mAccountAdapter == null) {
                mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
                mListview.setAdapter(mAccountAdapter);
                title_tv.setText(alarmInfoList.get(0).getAlarmDay()); //第一个title

            } else {
                mListview.invalidate();
                mAccountAdapter.update(alarmInfoList);
                mListview.setAdapter(mAccountAdapter);

                // Restores the scroll position from cur_position, which is one ahead of the list
                // index, and shows that row's day in the sticky header.
                if ((cur_position > 0) && (alarmInfoList.size() >= cur_position)) {
                    mListview.setSelection(cur_position); //状态保存
                    title_rl.setVisibility(View.VISIBLE);
                    title_tv.setText(alarmInfoList.get(cur_position - 1).getAlarmDay());
                }
            }

            if (AlarmCount >= 200 && is_warning) {
                warning_prompt_rl.setVisibility(View.VISIBLE);
            } else {
                warning_prompt_rl.setVisibility(View.GONE);
            }

            mPullToRefresh.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE); //进度条隐藏

        } else {
            NativeAgent.avNotificationHistory(cur_page_index, -1, -1);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Unregisters from the event bus, pairing with the register call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
}
