/*
 * A fragment that lists the detectors and remotes known to a device, and lets the user rename
 * them, change a detector's zone mode or a remote's SOS switch, add an accessory and delete one.
 * On creation it registers on the event bus and starts a paging chain with page 1 of detectors.
 * onEventMainThread handles each device reply: it fills mDetectorList and mControlList, then
 * rebuilds mDetectorControlList, a flat list with a header row before each non-empty group, which
 * the adapter draws. Row positions in that flat list are turned back into per-kind indices by
 * subtracting the header rows. Name edits are held in nameMap by flat position until saveName
 * sends them, and a progress dialog with a 15 s timeout covers each wait.
 */
package com.selnevik.aw1fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.base.database.AccesssoryBean;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.fastlistview.FastListView.FreshOrLoadListener;
import com.selnevik.custom.view.SelectAcControlPopupWindow;
import com.selnevik.custom.view.SelectAccessoryPopupWindow;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the shared title-bar buttons through onClick and to pull-to-refresh and load-more
 * through onNeedFresh and onNeedLoad.
 */
public class Aw1SettingAccessoryFragment extends SelnevikBaseFragment implements OnClickListener, FreshOrLoadListener {
    private View view;
    private RelativeLayout mTitlt_rl;
    private ImageButton actionRightEdit;
    private ImageView actionBack;
    private FragmentManager fm;
    private SelectAccessoryPopupWindow menuWindowSelectPic;
    private SelectAcControlPopupWindow menuWindowSelectCon;

    private FastListView fastListview;
    /**
     * Remotes in reply order, with at most one entry per pid. Index k here is flat position k + D
     * + 2 when D detectors exist, or k + 1 when there are none.
     */
    private List<AccesssoryBean> mControlList = new ArrayList<>();
    /**
     * Detectors in reply order, with at most one entry per pid. Index k here is flat position k +
     * 1, because the detector header takes position 0.
     */
    private List<AccesssoryBean> mDetectorList = new ArrayList<>();
    /**
     * The rows the adapter shows. It holds the same bean objects as the two per-kind lists, plus
     * header beans of kind 100 and 101. A mode or name set through a flat position therefore also
     * changes the bean that sendSetAW1AlterAccessory is given.
     */
    private List<AccesssoryBean> mDetectorControlList = new ArrayList<>();
    private MyDetectorAdpter myDetectorAdapter;
    /**
     * Flat position of the detector whose mode popup is open. dectorItemsOnClick reads it when the
     * user picks a mode.
     */
    private int dectorIndex;
    /**
     * Flat position of the remote whose SOS popup is open. controlItemsOnClick reads it.
     */
    private int controlIndex;
    /**
     * Flat position of the row last deleted. The 2004 success branch reads it to find the matching
     * per-kind entry.
     */
    private int delIndex;
    private boolean isChangedDector = false;
    /**
     * True from onResume until onStop. While it is false, replies are ignored apart from the flag
     * count.
     */
    private boolean isCheck;
    private boolean isChangedControl = false;
    /**
     * Read from the "isShared" argument. When it is true, the add button and the type buttons only
     * show a notice dialog and send nothing.
     */
    private boolean isShared = false;
    /**
     * Page counters for the two paging chains. Both start at 1 and are reset to 1 by
     * pull-to-refresh.
     */
    private int detectorsPage = 1;
    private int controlsPage = 1;
    /**
     * Edited names keyed by flat position, filled by each row's text watcher. saveName applies the
     * entries and sends them. mapRemovePosition shifts the keys when a row is deleted.
     */
    private Map<Integer, String> nameMap = new HashMap<>();
    /**
     * The current wait or notice dialog. showBuild and SharedSettingDialog both replace it, and
     * closeDialog dismisses it.
     */
    private Dialog build;
    /**
     * The 15 s timeout task of the latest showBuild call. closeDialog cancels it whenever it
     * dismisses the dialog.
     */
    public static AsyncTask<Void, Void, Void> thread;
    private Handler mHandler = new Handler();
    private LinearLayout emptyView;

    /**
     * Kind codes stored on each bean: 0 for a detector and 1 for a remote. Header rows use 100 and
     * 101 instead.
     */
    public class TYPE {
        public static final int SENSOR = 0;
        public static final int CTRL = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration pairs with the unregister in onDestroy, so replies reach onEventMainThread
        // for the whole life of the fragment, even while it is stopped.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The wait dialog appears before the first request. It is closed by a reply refresh that
        // runs with flag at 2, or by the timeout.
        showBuild(R.string.aw1s_text_waiting);
        fm = getActivity().getSupportFragmentManager();
        if (getArguments() != null) {
            isShared = getArguments().getBoolean("isShared");
        }
        // Starts the paging chain with detectors. Remote pages are requested only after the last
        // detector page arrives.
        sendGetAW1AccessorySensor(detectorsPage);

        view = inflater.inflate(R.layout.aw1_fragment_setting_accessory, null);

        initView();
        initActionTitle();
        return view;
    }

    /**
     * The title views belong to the host activity, not to this fragment's layout. Each time the
     * view is created, the shared back and right buttons are styled again and pointed at this
     * fragment's onClick.
     */
    private void initActionTitle() {
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);
        TextView actionCenterTitle = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionCenterTitle.setVisibility(View.VISIBLE);
        actionCenterTitle.setTextColor(getResources().getColor(R.color.white));
        actionCenterTitle.setText(R.string.aw1_set_accessory);
        actionBack.setImageResource(R.drawable.aw1s_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1s_add01);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
    }

    private void initView() {
        nameMap.clear();
        fastListview = (FastListView) view.findViewById(R.id.aw1_setaccessory_listview);
        emptyView = (LinearLayout) view.findViewById(R.id.hint_ll);
        // The empty hint stays hidden until a reply refresh finds no rows at all.
        emptyView.setVisibility(View.GONE);
        myDetectorAdapter = new MyDetectorAdpter(this);
        fastListview.setAdapter(myDetectorAdapter);
        // Swipe is turned off. Deletion goes through each row's delete button instead.
        fastListview.setSupportSwipe(false);
        fastListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                return false;
            }
        });
        fastListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        // The list calls onNeedFresh on pull-down and onNeedLoad on pull-up.
        fastListview.setFreshOrLoadListener(this);
    }

    @Override
    public void onNeedFresh() {
        // Both refresh and load wait 1 s on the main-thread handler before acting.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // After the 1 s delay, detector and remote paging restart at page 1. freshData then
                // empties both lists and nameMap and ends the refresh indicator.
                detectorsPage = 1;
                controlsPage = 1;
                sendGetAW1AccessorySensor(detectorsPage);
                freshData();
            }
        }, 1000);
    }

    @Override
    public void onNeedLoad() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                load_data();
            }
        }, 1000);
    }

    /**
     * Clears the per-kind lists and pending name edits, but leaves mDetectorControlList as it is.
     * The adapter keeps showing the old rows until the next reply rebuilds the flat list.
     */
    public void freshData() {
        nameMap.clear();
        mDetectorList.clear();
        mControlList.clear();
        fastListview.noticeFreshDone(true, false);
    }

    public void load_data() {
        // Ends the load indicator at once. Further pages come from the reply chain in
        // onEventMainThread, not from pulling up.
        fastListview.noticeLoadDone(true, false);
        new Thread() {
            public void run() {
            }
        }.start();
    }

    /**
     * A counter that decides when a reply also redraws the list and closes the wait dialog.
     * Redrawing happens only when the value is 2.
     */
    private int flag = 0;

    /**
     * Handles every device reply while the screen is shown, on the main thread, since it rebuilds
     * the list the adapter shows. Command 1004 delivers accessory pages,
     * 2003 reports an added accessory and 2004 a deletion. 2005 only sets flag. Whatever the
     * command, the finally block rebuilds mDetectorControlList from the two per-kind lists, even
     * after a JSON error or an early return.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        // The count runs before the isCheck test. With only 1004 replies, flag goes 1, 2, 1, 2 and
        // so on, so the list redraws on every second page. The 2003, 2004 and 2005 cases force it
        // to 2, so those replies always redraw.
        flag++;
        if (flag == 3) {
            flag = 1;
        }
        // A reply that arrives while stopped returns here, before the try, so the finally block
        // does not run and the flat list is not rebuilt.
        if (!isCheck) {
            return;
        }
        String msg = event.getMsg();
        try {
            JSONObject jb = new JSONObject(msg);
            int cmd = jb.getInt("cmd");
            Log.e("acc", "cmd:" + cmd);
            JSONObject jsonmsg = (JSONObject) jb.get("msg");
            Log.e("---", "---->" + jsonmsg);
            switch (cmd) {
                // Handles one page of one kind. The "finish" value decides whether the next page
                // is requested.
                case 1004:
                    String partsNum = jsonmsg.getString("parts_num");
                    String devType = jsonmsg.getString("dev_type");
                    String finish = jsonmsg.getString("finish");
                    // An empty parts_num skips the whole page, including the next-page request, so
                    // the paging chain stops there.
                    if (!TextUtils.equals(partsNum, "")) {
                        if (TextUtils.equals(devType, "sensor")) {
                            String partsData = jsonmsg.getString("parts_data");
                            JSONArray array = new JSONArray(partsData);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsobj = array.getJSONObject(i);
                                int pid = jsobj.getInt("pid");
                                int attr = jsobj.getInt("attr");
                                String name = jsobj.getString("name");
                                int nameChanged = jsobj.getInt("name_changed");
                                int modify = 1;
                                if (jsobj.has("modify"))
                                    modify = jsobj.getInt("modify");
                                // When name_changed is 0, the device's default English prefix is
                                // swapped for the localized label and the suffix is kept. For
                                // example, "Detector 3" becomes the label followed by " 3".
                                if (nameChanged == 0) {
                                    if (name.substring(0, 8).equals("Detector")) {
                                        name = getString(R.string.aw1_set_accessory_detector) + name.substring(8);
                                    }
                                }
                                // A pid already in the list is skipped. This keeps a page that is
                                // received or requested again from adding duplicate rows.
                                boolean isAdd = false;
                                for (int j = 0; j < mDetectorList.size(); j++) {
                                    if (pid == mDetectorList.get(j).getmPid()) {
                                        isAdd = true;
                                    }
                                }
                                if (!isAdd)
                                    mDetectorList.add(new AccesssoryBean(pid, name, attr, 0, modify));
                            }
                            // Example: page 1 arrives with finish "0", so page 2 is requested.
                            // Page 2 arrives with finish "1", so remote paging starts at
                            // controlsPage, which is 1 after creation or refresh.
                            if (!TextUtils.equals(finish, "1")) {
                                detectorsPage++;
                                sendGetAW1AccessorySensor(detectorsPage);
                            } else {
                                sendGetAW1AccessoryControl(controlsPage);
                            }
                        }
                        // Remote pages follow the same pattern. After the last remote page, no
                        // further request is sent.
                        if (TextUtils.equals(devType, "remote")) {
                            String partsData = jsonmsg.getString("parts_data");
                            JSONArray array = new JSONArray(partsData);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsobj = array.getJSONObject(i);
                                int pid = jsobj.getInt("pid");
                                int sos_sw = jsobj.getInt("sos_sw");
                                String name = jsobj.getString("name");
                                int nameChanged = jsobj.getInt("name_changed");
                                int modify = 1;
                                if (jsobj.has("modify"))
                                    modify = jsobj.getInt("modify");
                                if (nameChanged == 0) {
                                    if (name.substring(0, 14).equals("Remote Control")) {
                                        name = getString(R.string.aw1_set_accessory_control) + name.substring(14);
                                    }
                                }
                                boolean isAdd = false;
                                for (int j = 0; j < mControlList.size(); j++) {
                                    if (pid == mControlList.get(j).getmPid()) {
                                        isAdd = true;
                                    }
                                }
                                if (!isAdd)
                                    mControlList.add(new AccesssoryBean(pid, name, sos_sw, 1, modify));
                            }
                            if (!TextUtils.equals(finish, "1")) {
                                controlsPage++;
                                sendGetAW1AccessoryControl(controlsPage);
                            }
                        }
                    }

                    break;
                // Reply to an add request. On success, the new accessory is appended to the list
                // of its kind.
                case 2003:
                    flag = 2;
                    String result = jsonmsg.getString("result");
                    if (TextUtils.equals(result, "success")) {
                        boolean remote = false;
                        if (jsonmsg.has("remote"))
                            remote = jsonmsg.getInt("remote") == 1 ? true : false;
                        String newAccessory = jsonmsg.getString("new_part");
                        JSONObject obj = new JSONObject(newAccessory);
                        if (remote) {
                            int pid = obj.getInt("pid");
                            String name = obj.getString("name");
                            int sos_sw = obj.getInt("sos_sw");
                            int modify = 1;
                            if (obj.has("modify")) {
                                modify = obj.getInt("modify");
                            }
                            // Unlike paging, the default prefix is swapped here without checking
                            // name_changed.
                            if (name.substring(0, 14).equals("Remote Control")) {
                                name = getString(R.string.aw1_set_accessory_control) + name.substring(14);
                            }
                            AccesssoryBean ac = new AccesssoryBean(pid, name, sos_sw, 1, modify);
                            mControlList.add(ac);
                        } else {
                            int pid = obj.getInt("pid");
                            String name = obj.getString("name");
                            int attr = obj.getInt("attr");
                            int modify = 1;
                            if (obj.has("modify")) {
                                modify = obj.getInt("modify");
                            }
                            if (name.substring(0, 8).equals("Detector")) {
                                name = getString(R.string.aw1_set_accessory_detector) + name.substring(8);
                            }
                            AccesssoryBean ac = new AccesssoryBean(pid, name, attr, 0, modify);
                            mDetectorList.add(ac);
                        }
                        // This handler already runs on the main thread, so runOnUiThread runs the
                        // Runnable at once.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAddResult(R.string.aw1s_text_accessory_succ);
                            }
                        });
                    } else if (TextUtils.equals(result, "repeat")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAddResult(R.string.aw1s_text_accessory_repeat);
                            }
                        });
                        // The repeat and over results return early. The finally block still runs
                        // with flag at 2, so the wait dialog closes behind the result dialog.
                        return;
                    } else if (TextUtils.equals(result, "over")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAddResult(R.string.aw1s_text_accessory_over);
                            }
                        });
                        return;
                    }
                    break;
                // Reply to a delete request. delAcc has already removed the row from the flat list
                // and stored its position in delIndex.
                case 2004:
                    flag = 2;
                    String result1 = jsonmsg.getString("result");
                    if (TextUtils.equals(result1, "success")) {
                        // Flat positions above the detector count are remotes. For example, with 3
                        // detectors, flat position 6 is remote index 6 - 2 - 3 = 1. With no
                        // detectors, flat position 2 is remote index 1.
                        if (delIndex > mDetectorList.size()) {
                            if (mDetectorList.size() > 0) {
                                mControlList.remove(delIndex - 2 - mDetectorList.size());
                            } else {
                                mControlList.remove(delIndex - 1);
                            }
                        } else {
                            mDetectorList.remove(delIndex - 1);
                        }
                        if (delIndex < mDetectorControlList.size())
                            mDetectorControlList.remove(mDetectorControlList.get(delIndex));
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myDetectorAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    break;
                case 2005:
                    flag = 2;
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // rebuild the combined list with header rows (type 100 for detectors, 101 for controls)
            mDetectorControlList.clear();
            // Example: 2 detectors and 1 remote give five rows: the detector header, two
            // detectors, the remote header and one remote. A kind with no entries gets no header.
            int sensorNum = mDetectorList.size();
            int controlNum = mControlList.size();
            if (sensorNum > 0) {
                for (int i = 0; i < sensorNum + 1; i++) {
                    if (i == 0) {
                        AccesssoryBean bean = new AccesssoryBean(0, "", 0, 100, 1);
                        mDetectorControlList.add(bean);
                    } else
                        mDetectorControlList.add(mDetectorList.get(i - 1));
                }
            }
            if (controlNum > 0) {
                for (int i = 0; i < mControlList.size() + 1; i++) {
                    if (i == 0) {
                        AccesssoryBean bean = new AccesssoryBean(0, "", 0, 101, 1);
                        mDetectorControlList.add(bean);
                    } else
                        mDetectorControlList.add(mControlList.get(i - 1));
                }
            }
            // Only the flag value 2 closes the wait dialog and redraws the list. It also switches
            // between the list and the empty hint, based on the rebuilt size.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag == 2) {
                        closeDialog();
                        myDetectorAdapter.notifyDataSetChanged();
                        Log.e("access", "list size ================ " + mDetectorControlList.size());
                        if (mDetectorControlList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            fastListview.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            fastListview.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a one-button dialog with the given text. It is kept apart from build, so closeDialog
     * does not dismiss it. Touches outside are disabled, so only its button closes it.
     */
    private void showAddResult(int id) {
        final Dialog addDialog = new Dialog(mContext, R.style.dialog);
        Window window = addDialog.getWindow();
        window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.aw1s_dialog_shared_setting);
        addDialog.setCanceledOnTouchOutside(false);
        TextView content = (TextView) addDialog.findViewById(R.id.text_content);
        content.setText(id);
        Button btn = (Button) addDialog.findViewById(R.id.btn);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addDialog != null && addDialog.isShowing())
                    addDialog.dismiss();
            }
        });
        addDialog.show();
    }

    @Override
    public void onResume() {
        // Replies are processed again from here on. The flag count kept running while the fragment
        // was stopped.
        isCheck = true;
        super.onResume();
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_menuAndback:
                onBack();
                break;
            case R.id.action_right_right_image:
                // A shared setting shows the notice dialog and sends no add request.
                if (isShared) {
                    SharedSettingDialog();
                } else {
                    // Sends sendSetAW1AddAccessory(1). The wait dialog shown next has its cancel
                    // button hidden, so it ends only through a 2003 reply or the timeout.
                    sendSetAW1AddAccessory(1);
                    showBuild(R.string.aw1s_text_trigger_acc);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies each pending name to its flat-list bean and sends it. Each flat position is turned
     * into a detector or remote index in the same way as in the 2004 branch.
     */
    private void saveName() {
        if (mDetectorControlList != null && mDetectorControlList.size() != 0) {
            for (Integer key : nameMap.keySet()) {
                AccesssoryBean bean = mDetectorControlList.get(key);
                Log.e("tag", "Start to modified the name......");
                // Waits 20 ms before each send. This runs on the calling thread, which here is the
                // main thread, so many edits delay the UI by 20 ms each.
                SystemClock.sleep(20);
                bean.setmAcName(nameMap.get(key));
                // Example: with 3 detectors, key 5 is above 3, so remote index 5 - 3 - 2 = 0 is
                // sent. Key 2 is sent as detector index 1.
                if (key > mDetectorList.size()) {
                    if (mDetectorList.size() == 0) {
                        sendSetAW1AlterAccessory(mControlList, false, key - 1);
                    } else {
                        sendSetAW1AlterAccessory(mControlList, false, key - mDetectorList.size() - 2);
                    }
                } else
                    sendSetAW1AlterAccessory(mDetectorList, true, key - 1);
                mDetectorControlList.set(key, bean);
            }
        }
        myDetectorAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the wait dialog with the given text and starts a 15 s timeout task. Only one timeout
     * task is tracked at a time, in the static thread field.
     */
    private void showBuild(int str) {
        thread = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The sleep is the timeout. Cancelling with interruption, as closeDialog does,
                    // wakes the sleep early.
                    Thread.sleep(15 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // AsyncTask calls onPostExecute only for a task that was not cancelled. So the
                // timeout message appears only when the dialog stayed open for the full 15 s.
                if (build.isShowing()) {
                    build.dismiss();
                    SelnevikDialog.showMessageDialog(R.string.chaoshi);
                    if (thread != null) {
                        thread.cancel(true);
                    }
                }
            }

        };
        // The thread-pool executor keeps this 15 s sleep from holding up other AsyncTasks, which
        // would otherwise queue behind it on the serial executor.
        thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        final Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.aw1s_dialog_progressbar);
        build.setCanceledOnTouchOutside(false);
        ((TextView) build.findViewById(R.id.login_wifi_others)).setText(str);
        ((ProgressBar) build.findViewById(R.id.step3_progressBar)).setVisibility(View.VISIBLE);
        Button cancel = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        // The add-accessory wait has no cancel button. Every other wait does.
        if (str == R.string.aw1s_text_trigger_acc)
            cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                // The cancel button closes the dialog and sends sendSetAW1AddAccessory(0).
                sendSetAW1AddAccessory(0);
            }
        });
    }

    /**
     * Removes the row from the screen before the device replies. The pid is read before the
     * removal, and nameMap keys are shifted so that pending edits stay with their rows.
     */
    private void delAcc(final int i) {
        showBuild(R.string.aw1s_text_waiting);
        delIndex = i;
        int pid = mDetectorControlList.get(i).getmPid();
        mDetectorControlList.remove(i);
        myDetectorAdapter.notifyDataSetChanged();
        mapRemovePosition(i);
        sendSetAW1DelAccessory(pid);
    }

    /**
     * Drops any edit for the deleted position and moves later keys down by one. For example, keys
     * {2, 5} with index 3 become {2, 4}.
     */
    private void mapRemovePosition(int index) {
        if (nameMap.containsKey(index)) {
            nameMap.remove(index);
        }
        HashMap<Integer, String> tmpMap = new HashMap<>();
        for (int key : nameMap.keySet()) {
            String name = nameMap.get(key);
            if (key > index)
                key = key - 1;
            tmpMap.put(key, name);
        }
        nameMap.clear();
        nameMap.putAll(tmpMap);
    }

    @Override
    public void onStop() {
        // Cleared before the dialogs close, so replies that arrive from now on are ignored until
        // onResume.
        isCheck = false;
        super.onStop();
        closeDialog();
        if (menuWindowSelectPic != null)
            menuWindowSelectPic.dismiss();
    }

    private void closeDialog() {
        // The timeout task is cancelled only when a dialog was still showing.
        if (build != null && build.isShowing()) {
            build.dismiss();
            if (thread != null) {
                thread.cancel(true);
            }
        }
    }

    private void SharedSettingDialog() {
        // Reuses the build field, so closeDialog and onStop also close this notice. Its button
        // calls closeDialog, which also cancels any timeout task still tracked from an earlier
        // wait.
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        final Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.aw1s_dialog_shared_setting);
        build.setCanceledOnTouchOutside(false);
        TextView content = (TextView) build.findViewById(R.id.text_content);
        content.setText(R.string.aw1s_text_accessory_shared);
        Button btn = (Button) build.findViewById(R.id.btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    @Override
    public boolean onBack() {
        // Pending name edits are sent before the keyboard is hidden and the fragment is popped.
        // Returning true marks the back press as handled here.
        saveName();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        fm.popBackStack();
        return true;
    }

    /**
     * Draws header rows and accessory rows from mDetectorControlList. Each accessory row is bound
     * to its flat position through listeners that are created again on every getView call.
     */
    class MyDetectorAdpter extends BaseAdapter {
        private Aw1SettingAccessoryFragment fragment;
        ViewHolder viewHolder = null;
        View saveView = null;

        public MyDetectorAdpter(Fragment fragment) {
            this.fragment = (Aw1SettingAccessoryFragment) fragment;
        }

        protected int mposition = -1;

        @Override
        public int getCount() {
            return mDetectorControlList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDetectorControlList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position always reports type 0. Otherwise, kind 100 maps to 1, kind 101
            // maps to 2, and any other kind maps to 0.
            if (position + 1 < mDetectorControlList.size()) {
                int senorTyep = mDetectorControlList.get(position).getmSenosrType();
                if (senorTyep == 100) {
                    return 1;
                } else if (senorTyep == 101) {
                    return 2;
                } else
                    return 0;
            }
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.e("view", "GetView");
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.aw1_set_access_itme, null);
                viewHolder = new ViewHolder();
                viewHolder.custom_rl_title = (LinearLayout) convertView.findViewById(R.id.custom_rl_title);
                viewHolder.del = (LinearLayout) convertView.findViewById(R.id.aw1_setaccess_del);
                viewHolder.del_btn = (ImageView) convertView.findViewById(R.id.aw1_btn_del);
                viewHolder.title = (TextView) convertView.findViewById(R.id.detector_tv);
                viewHolder.custom = (LinearLayout) convertView.findViewById(R.id.custom_rl);
                viewHolder.ac_name_ed = (EditText) convertView.findViewById(R.id.ac_name);
                viewHolder.ac_name_del = (ImageView) convertView.findViewById(R.id.ac_delete);
                viewHolder.type_rl = (RelativeLayout) convertView.findViewById(R.id.type_rl);
                viewHolder.ac_type = (ImageView) convertView.findViewById(R.id.type_iv);
                viewHolder.ac_sos = (ImageView) convertView.findViewById(R.id.type_sos);
                viewHolder.ac_sos.setVisibility(View.GONE);
                // The byte-limit watcher is added only once, when the row view is inflated. Reused
                // views keep the one they already have.
                ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(viewHolder.ac_name_ed);
                viewHolder.ac_name_ed.addTextChangedListener(byteLimitWatcher);
                convertView.setTag(viewHolder);
            }
            // viewHolder is a field shared by all getView calls. The listeners below capture this
            // final copy so that each one keeps its own row's views.
            final ViewHolder curHolder = viewHolder;
            final View viewContext = convertView;
            // Each touch listener records the row position in the list and returns false, so the
            // touch still reaches the view's normal handling.
            convertView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fastListview.setPosition(position);
                    return false;
                }
            });
            int sensorType = mDetectorControlList.get(position).getmSenosrType();
            // Header rows show only the group title and return early. None of the accessory
            // listeners are attached to them.
            if (sensorType == 100) {
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(R.string.aw1_set_accessory_detector);
                viewHolder.del.setVisibility(View.GONE);
                return convertView;
            }

            if (sensorType == 101) {
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(R.string.aw1_set_accessory_control);
                viewHolder.del.setVisibility(View.GONE);
                return convertView;
            }

            viewHolder.del.setVisibility(View.VISIBLE);
            viewHolder.custom.setVisibility(View.VISIBLE);
            viewHolder.custom_rl_title.setVisibility(View.GONE);
            int pid = mDetectorControlList.get(position).getmPid();
            String name = mDetectorControlList.get(position).getmAcName();
            int type = mDetectorControlList.get(position).getmAcType();
            int senorTyep = mDetectorControlList.get(position).getmSenosrType();
            // The name watcher of the row this view showed before goes first, so that setText
            // records no edit under that row's position.
            viewHolder.ac_name_ed.removeTextChangedListener(viewHolder.nameWatcher);
            viewHolder.ac_name_ed.setText(name);
            // Kind 1 is a remote. Its type value 1 shows SOS on, and any other value shows SOS
            // off.
            if (senorTyep == 1) {
                viewHolder.ac_type.setVisibility(View.GONE);
                viewHolder.ac_sos.setVisibility(View.VISIBLE);
                if (type == 1)
                    viewHolder.ac_sos.setImageResource(R.drawable.aw1s_soson);
                else
                    viewHolder.ac_sos.setImageResource(R.drawable.aw1s_sosoff);
            } else if (senorTyep == 0) {
                viewHolder.ac_sos.setVisibility(View.GONE);
                viewHolder.ac_type.setVisibility(View.VISIBLE);
                switch (type) {
                    case 0:
                        viewHolder.ac_type.setImageResource(R.drawable.selnevik_24);
                        break;
                    case 1:
                        viewHolder.ac_type.setImageResource(R.drawable.selnevik_normal);
                        break;
                    case 2:
                        viewHolder.ac_type.setImageResource(R.drawable.selnevik_home);
                        break;
                    case 3:
                        viewHolder.ac_type.setImageResource(R.drawable.selnevik_delay);
                        break;
                    default:
                        break;
                }
            }
            viewHolder.ac_name_ed.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fastListview.setPosition(position);
                    return false;
                }
            });
            viewHolder.ac_name_ed.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        curHolder.ac_name_del.setImageResource(R.drawable.aw1s_close);
                        curHolder.ac_name_del.setVisibility(View.VISIBLE);
                    } else {
                        curHolder.ac_name_del.setVisibility(View.INVISIBLE);
                        // Leaving the name field sends every pending edit, not only this row's
                        // edit.
                        saveName();
                    }
                }
            });
            viewHolder.ac_name_del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires the row watcher, which stores an empty name for this
                    // position.
                    curHolder.ac_name_ed.setText("");
                }
            });

            viewHolder.type_rl.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fastListview.setPosition(position);
                    return false;
                }
            });

            viewHolder.ac_type.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fastListview.setPosition(position);
                    return false;
                }
            });
            // A new watcher is made for each bind and kept in the holder. This lets the next bind
            // of this view remove it.
            curHolder.nameWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    curHolder.ac_name_del.setVisibility(View.VISIBLE);
                    // Records the full current text under this row's flat position on every
                    // change.
                    nameMap.put(position, curHolder.ac_name_ed.getText().toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            viewHolder.ac_name_ed.addTextChangedListener(curHolder.nameWatcher);
            viewHolder.del_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position captured at bind time is used. delAcc removes that row at once.
                    delIndex = position;
                    delAcc(position);
                }
            });

            viewHolder.ac_name_ed.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Moving focus to the row container takes focus away from the name field. That
                    // runs its focus-loss path and so saveName. Only the Done action also hides
                    // the keyboard.
                    curHolder.custom.setFocusable(true);
                    curHolder.custom.setFocusableInTouchMode(true);
                    curHolder.custom.requestFocus();
                    curHolder.custom.findFocus();
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewContext.getWindowToken(), 0);
                    }
                    return false;
                }
            });

            viewHolder.type_rl.setOnClickListener(new OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    // Pending names are sent before the popup opens. This avoids losing an edit
                    // when the name field does not lose focus on its own.
                    saveName();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewContext.getWindowToken(), 0);
                    if (isShared)
                        SharedSettingDialog();
                    else {
                        // A modify value of 0 locks the type, and the tap does nothing further.
                        if (mDetectorControlList.get(position).getModify() == 0) {
                            return;
                        }
                        if (mDetectorControlList.get(position).getmSenosrType() == TYPE.SENSOR) {
                            dectorIndex = position;
                            if (menuWindowSelectPic != null)
                                menuWindowSelectPic.dismiss();
                            // The row's current type is passed to the popup. Any popup already
                            // open is dismissed first, so only one shows at a time.
                            menuWindowSelectPic = new SelectAccessoryPopupWindow(getActivity(), dectorItemsOnClick, type);
                            menuWindowSelectPic.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.CENTER | Gravity.BOTTOM, 0, 0);
                        } else {
                            controlIndex = position;
                            if (menuWindowSelectCon != null)
                                menuWindowSelectCon.dismiss();
                            menuWindowSelectCon = new SelectAcControlPopupWindow(getActivity(), controlItemsOnClick, type);
                            menuWindowSelectCon.showAtLocation(
                                    (View) getActivity().findViewById(R.id.RelativeLayout01),
                                    Gravity.CENTER | Gravity.BOTTOM, 0, 0);
                        }
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            private LinearLayout custom_rl_title;
            private LinearLayout del;
            private ImageView del_btn;
            private TextView title;
            private LinearLayout custom;
            private EditText ac_name_ed;
            public ImageView ac_name_del;
            private RelativeLayout type_rl;
            private ImageView ac_type;
            private ImageView ac_sos;
            /**
             * Kept so that a reused view can drop the watcher of the row it showed before.
             */
            private TextWatcher nameWatcher;

            public void refreshModeImage(int resId) {
                this.ac_type.setImageResource(resId);
            }
        }
    }

    /**
     * Stores the chosen zone mode on the bean at dectorIndex and redraws. When not shared, it also
     * sends the change.
     */
    private OnClickListener dectorItemsOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindowSelectPic.dismiss();
            switch (v.getId()) {
                case R.id.rl_home_zone:
                    mDetectorControlList.get(dectorIndex).setmAcType(2);
                    break;
                case R.id.rl_normal_zone:
                    mDetectorControlList.get(dectorIndex).setmAcType(1);
                    break;
                case R.id.rl_delay_zone:
                    mDetectorControlList.get(dectorIndex).setmAcType(3);
                    break;
                case R.id.rl_hour_zone:
                    mDetectorControlList.get(dectorIndex).setmAcType(0);
                    break;
                default:
                    break;
            }
            isChangedDector = true;
            if (!isShared)
                sendSetAW1AlterAccessory(mDetectorList, true, dectorIndex - 1);
            myDetectorAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Stores SOS on (1) or off (0) on the bean at controlIndex and redraws. When not shared, it
     * sends the change.
     */
    private OnClickListener controlItemsOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindowSelectCon.dismiss();
            switch (v.getId()) {
                case R.id.rl_sos_on:
                    mDetectorControlList.get(controlIndex).setmAcType(1);
                    break;
                case R.id.rl_sos_off:
                    mDetectorControlList.get(controlIndex).setmAcType(0);
                    break;
                default:
                    break;
            }
            isChangedControl = true;
            if (!isShared) {
                // Example: with 2 detectors, flat position 5 is remote index 5 - 2 - 2 = 1. With
                // none, flat position 1 is remote index 0.
                if (mDetectorList.size() == 0) {
                    sendSetAW1AlterAccessory(mControlList, false, controlIndex - 1);
                } else
                    sendSetAW1AlterAccessory(mControlList, false, controlIndex - 2
                            - mDetectorList.size());
            }
            myDetectorAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {

        super.onDestroy();
        // From here on, no further replies reach this fragment.
        EventBusFactory.getInstance().unregister(this);
    }

}
