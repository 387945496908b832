/*
 * Lets the user view and change how alerts for the current device are pushed: an email switch and
 * address list, a second channel with its own switch and bound-account list, and a tone picker
 * that previews sounds through a MediaPlayer. onCreateView looks up the views, starts a GET whose
 * JSON reply goes to Response, and shows a waiting dialog held in the field build. Response fills
 * email_list, the switches and prompt_index only from the entry whose deviceID matches the cached
 * device id. The title-bar tick button caches the tone index, sends the email list with
 * SystemUtility.setPushSelect, and then sends the other settings with psbListSort. psbListSort
 * reports back through pushMessSuccess or pushMessFail, and both post a delayed message to
 * handler, which closes build and shows a toast. The bind list, the per-account enable flag,
 * unbinding and the QR code each go as JSON POSTs to the URL from SystemUtility.getWeChat.
 */
package com.selnevik.ip116.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.PushBean;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.ip116.PushMessCallback;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every row and title button, as the refresh/load listener for
 * both FastListViews (its hooks are empty), and as the PushMessCallback that psbListSort reports
 * to once settings are saved.
 */
public class IP116sPushMessFragment extends IP116sSettingBaseFragment implements View.OnClickListener, FastListView.FreshOrLoadListener, PushMessCallback {
    private ImageButton actionBack;
    private TextView menuLeftName;
    private FragmentManager ftm;
    private RelativeLayout mTitlt_rl;
    private View view;
    private SwitchButton email_swichBtn;
    private LinearLayout edit_ly;
    private RelativeLayout add_email_rl;
    /**
     * Rows shown by mAdapter. Response and the delete dialog can replace or change this list, so
     * the adapter reads the field on each call instead of keeping its own reference.
     */
    private List<PushBean.PushEmail> email_list = new ArrayList<PushBean.PushEmail>();
    /**
     * Device id read from the cache in onCreate. It keys the ringtone cache, the save calls and
     * every JSON request body.
     */
    private String gid = null;
    private mAdapter myAdapter;
    private FastListView email_lv;

    private LinearLayout prompt_tone_ly;

    private ImageView star_iv, wave_iv, hello_iv, silk_iv, warning_iv, woof_iv;
    private RelativeLayout star_rl, wave_rl, hello_rl, silk_rl, prompt_tone_rl, warning_rl, woof_rl;
    private TextView prompt_tone_tv;
    /**
     * The six check-mark images, in the same order as prompt_value, so index i in one list means
     * the same tone in the other.
     */
    private List<ImageView> iv_list = new ArrayList<ImageView>();

    /**
     * Follows the user's last toggle of the email switch. Response also reads it, so a switch the
     * user has turned on stays on even when the server flags are off.
     */
    private boolean emailEn = false;
    /**
     * True while the tone list is expanded. hidePromptList flips it on each tap of the tone row.
     */
    private boolean isTone;
    private String[] prompt_value;  // 表示铃声内容的字符串数组
    private String[] prompt_value_zh;  // 铃声 本地化显示内容的字符串数组

    /**
     * 0 means the system notification sound; 1 to 5 select sound[index - 1] in initBeepSound.
     */
    private int prompt_index;      // 已选铃声 对应的索引
    /**
     * The waiting dialog shared by the load path (Response) and the save path (handler). showBuild
     * replaces it on each use.
     */
    private Dialog build;
    private Dialog notifyBuild;

    private final static Log LOG = Log.getLog();
    /**
     * Fraction of the music-stream volume applied to both channels of a tone preview.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private MediaPlayer mediaPlayer;
    /**
     * Set to false in initBeepSound when the ringer is not in normal mode. stopSoundAndVibrate
     * only stops the player when this is true.
     */
    private boolean playBeep;

    /**
     * Message codes for handler. PUSH_MESS_SUCCESS closes the screen, while PUSH_MESS_FAIL keeps
     * it open.
     */
    private final static int PUSH_MESS_SUCCESS = 1;
    private final static int PUSH_MESS_FAIL = 2;

    private LinearLayout Linear_Layout_bg;


    /**
     * Raw sounds for tone indexes 1 to 5. For example, index 4 ("Warning Alarm") reads sound[3],
     * R.raw.warningalarm. Index 0 uses the system notification sound and has no entry here.
     */
    private static Integer[] sound={
            R.raw.classic,R.raw.bleep,R.raw.flow,R.raw.warningalarm,R.raw.woof
    };

    private SwitchButton wx_swichBtn;
    private LinearLayout wx_edit_ly;
    private RelativeLayout add_wx_rl;
    private FastListView wx_lv;
    private WXAdapter wxAdapter;
    private LinearLayout wx_ll;

    /**
     * "1" or "0" flags passed to psbListSort on save. Response sets both from the server; the
     * switch listener sets wxEn, and nothing on this screen changes notifyEn.
     */
    private String wxEn = "1";
    private String notifyEn = "1";

    private List<PushBean.PushWX> wx_list = new ArrayList<PushBean.PushWX>();

    /**
     * Rewinds the player when playback ends, so a later start() on the same prepared player would
     * begin from the start.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Response does not use this field; it reads the device id from the cache again into
        // gidStr.
        gid = mApp.getCache().getIP116DeviceId();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params of the root come from the layout file
        // alone.
        view = inflater.inflate(R.layout.ip116_fragment_set_pushmess,null);
        ftm = getActivity().getSupportFragmentManager();

        // The views must exist before the request starts, because Response writes to the switches,
        // lists and labels that itinView looks up.
        itinView();
        sendGetPsbInfo();
        initActionTitle();
        // The waiting dialog is shown right after the request starts; Response dismisses this same
        // dialog when the reply is parsed.
        showBuild();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Shows a modal waiting dialog that an outside tap cannot close. Any earlier dialog is
     * dismissed first, so build always refers to the newest one. Its cancel button only closes the
     * dialog and does not stop the request.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
            build = null;
        }
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView dialog_message = (TextView) build.findViewById(R.id.login_wifi_others);
        ProgressBar progressBar3 = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar progressBar2 = (ProgressBar) build.findViewById(R.id.progressBar_conn);

        progressBar3.setVisibility(View.VISIBLE);

        progressBar2.setVisibility(View.GONE);
        progressBar2.setMax(60);
        Button dialog_CANCEL_1 = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);

        dialog_CANCEL_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                build.dismiss();


            }
        });
    }

    /**
     * Fetches the saved push settings with a GET over the socket factory from SystemUtility.
     * Bodies from both success and failure go to Response, so an error reply with a JSON body is
     * still parsed. A null body is ignored.
     */
    private void sendGetPsbInfo() {
        String username = mApp.getCache().getUsername();
        String password = mApp.getCache().getPassword();


        // The URL is built from the raw password; the URL-encoded form below is used only for the
        // dcsn header.
        String url = SystemUtility.getPsbInfo2(username, password, gid);
        MySSLSocketFactory sslSocketFactory = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpClient.addHeader("dcsn", password);

        httpClient.setURLEncodingEnabled(true);
        httpClient.setSSLSocketFactory(sslSocketFactory);

        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                if (response == null) {
                    return;
                }
                String res = new String(response);


                Response(res);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (errorResponse != null) {
                    String res = new String(errorResponse);
                    Response(res);
                }

            }

        });
    }

    /**
     * Parses the settings reply, which must have a "status" string and a "data" array. Each
     * element becomes a PushBean through a key-by-key switch, and keys with no case are skipped.
     * Only the element whose deviceID equals the cached device id updates the screen; the others
     * are parsed and dropped. A JSONException anywhere ends parsing, and the dismiss at the end
     * still runs.
     */
    private void Response(String res) {
        Log.e("response", "msg response ================= " + res);

        try {
            JSONObject jsonObject = new JSONObject(res);
            String status = jsonObject.getString("status");
            // A status of "467" closes the waiting dialog and returns before "data" is read.
            if (status != null && status.equals("467")) {
                build.dismiss();
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int count = jsonArray.length();
            PushBean psb = null;
            JSONObject json;
            JSONArray jsonArr;
            String gidStr = mApp.getCache().getIP116DeviceId();
            for (int i = 0; i < count; i++) {
                // Each element is read as a string and parsed again, so each one must itself be a
                // JSON object in text form.
                String data = jsonArray.getString(i);
                json = new JSONObject(data);
                Iterator it = json.keys();
                psb = new PushBean();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = json.getString(key);
                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }

                    if (key.equals("deviceID")) {
                        psb.setGid(value);
                    } else if (key.equals("pushEmail")) {
                        psb.setPushEmail(value);
                    } else if (key.equals("emailEn")) {
                        psb.setEmailEn(value);
                    } else if (key.equals("pushEn")) {
                        psb.setPushEM(value);
                    } else if (key.equals("wxEn")) {
                        psb.setWxEn(value);
                    } else if (key.equals("notifyEn")) {
                        psb.setNotifyEn(value);
                    } else if (key.equals("tone")) {
                        psb.setTone(value);
                    } else if (key.equals("pushEmailArr")) {
                        // Each entry must have both "email" and "enable"; a missing key throws and
                        // stops the whole parse.
                        jsonArr = json.getJSONArray("pushEmailArr");
                        int length = jsonArr.length();
                        PushBean.PushEmail pushEmail = null;
                        JSONObject jsonArray2 = null;
                        ArrayList<PushBean.PushEmail> emailList = new ArrayList<PushBean.PushEmail>();
                        for (int j = 0; j < length; j++) {
                            jsonArray2 = jsonArr.getJSONObject(j);
                            pushEmail = new PushBean.PushEmail();
                            pushEmail.setEmail(jsonArray2.getString("email"));
                            pushEmail.setEnable(jsonArray2.getString("enable"));
                            LOG.e("email ----- " + pushEmail.getEmail()+".... enable = "+pushEmail.getEnable());
                            emailList.add(pushEmail);
                        }
                        psb.setList(emailList);
                    }

                }
                // A device id found in the reply is compared with the one from the cache; other
                // devices' entries have no effect.
                if (psb.getGid().equals(gidStr)) { // 若是当前设备，则取出来

                    // The switch turns on when either flag is "1" or the user has already turned
                    // it on. For example, emailEn "0" and pushEn "1" gives a checked switch with
                    // the list shown.
                    if ("1".equals(psb.getEmailEn()) || "1".equals(psb.getPushEn()) || emailEn) {
                        email_swichBtn.setChecked(true);
                        add_email_rl.setVisibility(View.VISIBLE);
                        edit_ly.setVisibility(View.VISIBLE);
                        email_lv.setVisibility(View.VISIBLE);
                    } else {
                        email_swichBtn.setChecked(false);
                        add_email_rl.setVisibility(View.GONE);
                        edit_ly.setVisibility(View.GONE);
                        email_lv.setVisibility(View.GONE);
                    }


                    // notifyEn is only kept here so that the save sends the server's value back
                    // unchanged.
                    notifyEn = psb.getNotifyEn();
                    wxEn = psb.getWxEn();
                        if (wxEn.equals("1")) {
                            wx_swichBtn.setChecked(true);
                            add_wx_rl.setVisibility(View.VISIBLE);
                            wx_edit_ly.setVisibility(View.VISIBLE);
                            wx_lv.setVisibility(View.VISIBLE);
                        } else {
                            wx_swichBtn.setChecked(false);
                            add_wx_rl.setVisibility(View.GONE);
                            wx_edit_ly.setVisibility(View.GONE);
                            wx_lv.setVisibility(View.GONE);
                        }




                    // An empty tone maps to prompt_value[0] ("Default"). A name matching none of
                    // the six entries leaves prompt_index as itinView set it from the cache.
                    String tone = psb.getTone().trim();
                    if (tone == null || tone.length() == 0) {
                        tone = prompt_value[0];
                    }

                    if (tone.equals(prompt_value[0])) {
                        showImageByPosition(0);
                    } else if (tone.equals(prompt_value[1])) {
                        showImageByPosition(1);
                    } else if (tone.equals(prompt_value[2])) {
                        showImageByPosition(2);
                    } else if (tone.equals(prompt_value[3])) {
                        showImageByPosition(3);
                    } else if (tone.equals(prompt_value[4])) {
                        showImageByPosition(4);
                    } else if (tone.equals(prompt_value[5])) {
                        showImageByPosition(5);
                    }

                    // The field is pointed at the bean's list, which mAdapter then reads. An empty
                    // list turns the email section off, overriding the flag check above.
                    email_list.clear();
                    email_list = psb.getList();
                    if (email_list.size() == 0) {
                        email_swichBtn.setChecked(false);
                        add_email_rl.setVisibility(View.GONE);
                        edit_ly.setVisibility(View.GONE);
                        email_lv.setVisibility(View.GONE);
                    } else {
                        myAdapter.notifyDataSetChanged();
                        // Shows every row without inner scrolling by setting the list height to
                        // the sum of its row heights.
                        setListViewHeightBasedOnChildren(email_lv,myAdapter);
                    }
                    // Caches the index that is current after the tone match, keyed by this device.
                    mApp.getCache().setPusMsgIp116Ringtone(gidStr, prompt_index + "");

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        build.dismiss();
    }

    /**
     * Sets prompt_index, shows that tone's localized label and makes only its check mark visible.
     * position must be 0 to 5, the range of iv_list and prompt_value_zh.
     */
    private int showImageByPosition(int position) {
        this.prompt_index = position;
        prompt_tone_tv.setText(prompt_value_zh[prompt_index]);
        for (ImageView iv : iv_list) {
            iv.setVisibility(View.INVISIBLE);
        }
        iv_list.get(position).setVisibility(View.VISIBLE);
        return position;
    }


    /**
     * 更改标题
     */
    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        TextView title = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        // 设置标题内容
        title.setText(R.string.aw1_ip116_messages);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        title.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);

        ImageButton rightBtn = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
        // 更改图片
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.ip116_nav_icon_tick);
        rightBtn.setOnClickListener(this);

    }

    /**
     * Looks up the views, registers this fragment as the click listener, builds the tone name
     * arrays, restores the cached tone and wires both switches and adapters. The section for the
     * second channel is shown, and its bind list requested, only when SystemUtility.getLanguage
     * returns "zh" or "cn".
     */
    private void itinView() {

        prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
        prompt_tone_ly = (LinearLayout) view.findViewById(R.id.prompt_tone_ly);

        star_rl = (RelativeLayout) view.findViewById(R.id.star_rl);
        star_iv = (ImageView) view.findViewById(R.id.star_iv);
        wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
        wave_iv = (ImageView)view.findViewById(R.id.wave_iv);
        hello_rl = (RelativeLayout)view.findViewById(R.id.hello_rl);
        hello_iv = (ImageView)view.findViewById(R.id.hello_iv);
        silk_rl = (RelativeLayout)view.findViewById(R.id.silk_rl);
        silk_iv = (ImageView)view.findViewById(R.id.silk_iv);
        warning_rl = (RelativeLayout)view.findViewById(R.id.warning_rl);
        warning_iv = (ImageView) view.findViewById(R.id.warning_iv);
        woof_rl = (RelativeLayout)view.findViewById(R.id.woof_rl);
        woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
        prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);

        email_swichBtn = (SwitchButton) view.findViewById(R.id.indicatorLightSwitchBtn);
        edit_ly = (LinearLayout) view.findViewById(R.id.edit_ly);
        add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
        email_lv = (FastListView) view.findViewById(R.id.email_lv);

        Linear_Layout_bg = (LinearLayout) view.findViewById(R.id.Linear_Layout_bg);



        // The order here must match prompt_value and the position numbers used in onClick.
        iv_list.clear();
        iv_list.add(star_iv);
        iv_list.add(wave_iv);
        iv_list.add(hello_iv);
        iv_list.add(silk_iv);
        iv_list.add(warning_iv);
        iv_list.add(woof_iv);


        email_lv.setVisibility(View.GONE);

        add_email_rl.setOnClickListener(this);
        star_rl.setOnClickListener(this);
        wave_rl.setOnClickListener(this);
        hello_rl.setOnClickListener(this);
        silk_rl.setOnClickListener(this);
        prompt_tone_rl.setOnClickListener(this);
        warning_rl.setOnClickListener(this);
        woof_rl.setOnClickListener(this);
        prompt_tone_ly.setVisibility(View.GONE);
        isTone = false;


        // English tone names, sent to the server and compared with its tone field; the order
        // defines the tone index.
        prompt_value = new String[]{"Default", "Classic", "Bleep", "Flow", "Warning Alarm", "Woof"};
        // Must be built before showImageByPosition below, which reads the label at the chosen
        // index.
        prompt_value_zh = new String[]{getString(R.string.aw1_ip116_Default), getString(R.string.aw1_ip116_classic), getString(R.string.aw1_ip116_bleep), getString(R.string.aw1_ip116_flow), getString(R.string.aw1_ip116_warning), getString(R.string.aw1_ip116_woof)};



        email_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    add_email_rl.setVisibility(View.GONE);
                    edit_ly.setVisibility(View.GONE);
                    email_lv.setVisibility(View.GONE);
                    emailEn = false;
                } else {
                    // Each time the switch is turned on, the notice dialog is shown as well as the
                    // email section.
                    showNotifyBuild(mContext);
                    add_email_rl.setVisibility(View.VISIBLE);
                    edit_ly.setVisibility(View.VISIBLE);
                    email_lv.setVisibility(View.VISIBLE);
                    emailEn = true;
                }
            }
        });

        myAdapter = new mAdapter();
        email_lv.setAdapter(myAdapter);
        email_lv.setFreshOrLoadListener(this);
        // Pull-down is turned off for the email list.
        email_lv.setCanPullDownOrNot(false);
        // Any touch on the background moves focus to this layout, taking it away from other views.
        // Returning false lets the touch continue to be handled as usual.
        Linear_Layout_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Linear_Layout_bg.setFocusable(true);
                Linear_Layout_bg.setFocusableInTouchMode(true);
                Linear_Layout_bg.requestFocus();
                return false;
            }
        });

        // The cached value must be a decimal index from 0 to 5; Integer.valueOf throws on any
        // other text.
        String ringtone = MainApplication.getInstance().getCache().getPusMsgAW1Ringtone(mApp.getCache().getIP116DeviceId());
        if (ringtone != null && !ringtone.isEmpty()) {
            showImageByPosition(Integer.valueOf(ringtone));
        } else {
            showImageByPosition(0);
        }

        // On API level 26 and above the tone row is hidden, so the tone can only be set on lower
        // levels.
        if(Build.VERSION.SDK_INT >= 26){
            prompt_tone_rl.setVisibility(View.GONE);
        }else {
            prompt_tone_rl.setVisibility(View.VISIBLE);
        }

        wx_ll = (LinearLayout) view.findViewById(R.id.wx_ll);
        String language = SystemUtility.getLanguage();
        if (language.equals("zh") || language.equals("cn")) {
                wx_ll.setVisibility(View.VISIBLE);
            // The request runs asynchronously; its callback uses wx_swichBtn and the other views
            // assigned just below, which are set before any reply is handled.
            sendGetBindList();
        } else {
            wx_ll.setVisibility(View.GONE);
        }

        wx_swichBtn = (SwitchButton) view.findViewById(R.id.wxSwitchBtn);
        wx_edit_ly = (LinearLayout) view.findViewById(R.id.wxEdit_ly);
        add_wx_rl = (RelativeLayout) view.findViewById(R.id.add_wx_rl);

        wx_lv = (FastListView) view.findViewById(R.id.wx_lv);


        add_wx_rl.setOnClickListener(this);


        // Turning the switch off or on hides or shows the section and sets wxEn to "0" or "1";
        // nothing is sent until the user saves.
        wx_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    add_wx_rl.setVisibility(View.GONE);
                    wx_edit_ly.setVisibility(View.GONE);
                    wx_lv.setVisibility(View.GONE);
                    wxEn = "0";

                } else {

                    add_wx_rl.setVisibility(View.VISIBLE);
                    wx_edit_ly.setVisibility(View.VISIBLE);
                    wx_lv.setVisibility(View.VISIBLE);
                    wxEn = "1";
                }
            }
        });
        wxAdapter = new WXAdapter();
        wx_lv.setAdapter(wxAdapter);
        wx_lv.setFreshOrLoadListener(this);

    }

    /**
     * Pops this fragment off the back stack and returns true to report that the back press was
     * handled.
     */
    @Override
    public boolean onBack() {
        ftm.popBackStack();
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initActionTitle();
            sendGetPsbInfo();
        }
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction ftt;
        switch (v.getId()) {
            // Hides this fragment and shows the verify screen in content_frame on the back stack;
            // popping returns here and triggers onHiddenChanged.
            case R.id.add_email_rl:
                ftt = ftm.beginTransaction();
                ftt.hide(this);
                ftt.replace(R.id.content_frame, new Ip116sEmailVerifyFragment());
                ftt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftt.addToBackStack(null);
                ftt.commit();
                break;

            case R.id.ip116s_title_left_imgb:

                onBack();
                break;
            // Each tone row selects its index first, because playMusic plays whatever prompt_index
            // holds: star 0, wave 1, hello 2, silk 3, warning 4, woof 5.
            case R.id.hello_rl:
                showImageByPosition(2);
                playMusic();
                break;
            case R.id.silk_rl:
                showImageByPosition(3);
                playMusic();
                break;
            case R.id.star_rl:
                showImageByPosition(0);
                playMusic();
                break;
            case R.id.wave_rl:
                showImageByPosition(1);
                playMusic();
                break;
            case R.id.prompt_tone_rl:
                hidePromptList();
                break;
            case R.id.warning_rl:
                showImageByPosition(4);
                playMusic();
                break;
            case R.id.woof_rl:
                showImageByPosition(5);
                playMusic();
                break;
            case R.id.ip116s_title_right_imgb:
                // Saving is done in two steps. setPushSelect sends the email list; only if that
                // succeeds does psbListSort send the tone name, the email switch state, wxEn and
                // notifyEn, reporting to this fragment's own callback. A failure in the first step
                // goes straight to PUSH_MESS_FAIL.
                mApp.getCache().setPusMsgIp116Ringtone(gid, prompt_index + "");

                SystemUtility.setPushSelect(email_list, gid, new PushMessCallback() {
                    @Override
                    public void pushMessSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                        // This local value comes from the switch's current state, not from the
                        // emailEn field.
                        String emailEn = email_swichBtn.isChecked() ? "1" : "0";
                        SystemUtility.psbListSort(prompt_value[prompt_index], gid, emailEn, wxEn, notifyEn, IP116sPushMessFragment.this);
                    }

                    @Override
                    public void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                        handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000);
                    }
                });

                // The waiting dialog stays up until handler dismisses it, about one second after
                // either callback.
                showBuild();

                break;

            case R.id.add_wx_rl:
                // Asks for a QR code; the success callback of sendGetQRCode closes the uploading
                // dialog opened here.
                sendGetQRCode(gid);
                SelnevikDialog.showUploading.show(30000);
                break;

        }

    }

    /**
     * Releases any previous player so each tap starts a fresh one, then plays the tone at
     * prompt_index.
     */
    private void playMusic(){


        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        initBeepSound(prompt_index);


    }

    /**
     * A tap on the tone row toggles the list. Expanding it hides the current label; collapsing it
     * shows the label again and stops and releases any preview.
     */
    private void hidePromptList() {
        if (!isTone) {
            prompt_tone_ly.setVisibility(View.VISIBLE);
            prompt_tone_tv.setVisibility(View.INVISIBLE);
        } else {
            prompt_tone_ly.setVisibility(View.GONE);
            prompt_tone_tv.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                stopSoundAndVibrate();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        isTone = !isTone;
    }

    @Override
    public void onStop() {
        // Releases the preview player when the fragment stops, so no sound keeps playing after the
        // screen leaves.
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    /**
     * Builds and plays a preview only when the ringer is in normal mode and no player exists.
     * Index 0 uses the system notification URI; other indexes use sound[beep - 1]. For example,
     * beep 2 plays R.raw.bleep, which matches prompt_value[2] "Bleep". If an IOException occurs,
     * mediaPlayer is set to null and nothing starts.
     */
    private void initBeepSound(int beep) {
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(
                getActivity().AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }

        if (playBeep && mediaPlayer == null) {

            // Lets the hardware volume keys adjust the music stream that the preview plays on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            try {
                if ((beep == 0)) {
                    mediaPlayer.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } else {


                    AssetFileDescriptor file = getResources().openRawResourceFd(
                            sound[beep-1]);

                    mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                    // The descriptor is closed once setDataSource has been given its offset and
                    // length.
                    file.close();
                }
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Only stops the player; the callers release it and set it to null.
     */
    private void stopSoundAndVibrate() {

        if (playBeep && mediaPlayer != null) {
            mediaPlayer.stop();
        }

    }

    /**
     * Binds email_list rows. A tap on the checkbox only flips that entry's enable flag in memory;
     * the change reaches the server when the email list is sent by setPushSelect on save. Deleting
     * asks for confirmation first.
     */
    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return email_list.size();
        }

        @Override
        public Object getItem(int i) {
            return email_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.ip116_push_msg_email_itme, null);

                holder = new ViewHolder();

                holder.email_ed = (TextView) convertView.findViewById(R.id.email_ed);
                holder.email_cb = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
                holder.del_btn = (LinearLayout) convertView.findViewById(R.id.aw1_setaccess_del);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PushBean.PushEmail pushEmail = email_list.get(position);
            final String email = pushEmail.getEmail();
            // Clears text left over from a recycled row before the new address is set.
            holder.email_ed.setText("");
            if (email != null && email.length() != 0) {
                // An address equal to the literal "Email" is shown as a hint instead of as text.
                if ("Email".equals(email)) {
                    holder.email_ed.setHint("Email");
                } else {
                holder.email_ed.setText(email);

                }
            }


            holder.del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDeleteEmail(position, email);
                }
            });
            // The flag is captured when the row is bound. notifyDataSetChanged after each tap
            // rebinds the row, so the next tap sees the new value.
            final String enble =pushEmail.getEnable();
            LOG.e("email ========== "+email+"...........enable ======" +enble);
            if ("1".equals(enble)) {
                holder.email_cb.setChecked(true);
            } else {
                holder.email_cb.setChecked(false);
            }

            holder.email_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PushBean.PushEmail pushEmail = email_list.get(position);
                    if ("1".equals(enble)) {
                        pushEmail.setEnable("0");
                    } else {
                        pushEmail.setEnable("1");
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            private TextView email_ed;
            private CheckBox email_cb;
            private LinearLayout del_btn;
        }
    }

    /**
     * Confirmation dialog for deleting one address. The local build hides the field of the same
     * name, so the waiting dialog is left alone. Confirming removes the row at position, resizes
     * the list and calls SystemUtility.delPushEmail at once.
     */
    private void sendDeleteEmail(final int position, final String email) {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);

        build.show();


        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.aw1s_dialog_format);
        TextView text = (TextView) build.findViewById(R.id.text_content);
        text.setText("确定删除此邮箱？");
        Button btn_left = (Button) build.findViewById(R.id.btn_left);
        Button btn_right = (Button) build.findViewById(R.id.btn_right);
        btn_left.setBackground(getResources().getDrawable(R.drawable.aw1_selector_btn_next_bg));
        btn_left.setTextColor(getResources().getColor(R.color.white));
        btn_right.setBackground(getResources().getDrawable(R.drawable.pt180_btn_share_white_selector));
        btn_right.setTextColor(getResources().getColor(R.color.aw1_nc_text_hint));


        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row by its index as captured when the row was bound.
                email_list.remove(position);


                myAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(email_lv,myAdapter);
                SystemUtility.delPushEmail(gid, email);
                build.dismiss();
            }
        });

    }

    /**
     * Reached after psbListSort succeeds. The one-second delay keeps the waiting dialog up before
     * handler closes the screen.
     */
    @Override
    public void pushMessSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        LOG.e("onsuccess...........................");
        handler.sendEmptyMessageDelayed(PUSH_MESS_SUCCESS, 1000);
    }

    @Override
    public void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
        LOG.e("onFail...........................");
        handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000);
    }

    /**
     * Runs on the thread that created the fragment. Success dismisses build, shows the OK toast
     * and pops back; failure dismisses build, shows the error toast and keeps the screen open.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PUSH_MESS_SUCCESS:
                    if(build !=null) {
                        build.dismiss();
                    }
                    ToastUtil.showToast(R.string.selnevik_toast_status_ok);
                    ftm.popBackStack();

                    break;

                case PUSH_MESS_FAIL:

                    if(build !=null) {
                        build.dismiss();
                    }
                    ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
                    break;
            }
        }
    };

    /**
     * Empty; pull-down on the email list is turned off in itinView.
     */
    @Override
    public void onNeedFresh() {

    }

    @Override
    public void onNeedLoad() {

    }
    /**
     * Dismisses any earlier notice before showing a new one, so notifyBuild always refers to the
     * dialog on screen.
     */
    public void showNotifyBuild (Context context){
        if (notifyBuild != null) {
            notifyBuild.dismiss();
        }
        notifyBuild = new Dialog(context, R.style.dialog);
        notifyBuild.show();
        Window window = notifyBuild.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116_push_mess_notify);
        notifyBuild.setCanceledOnTouchOutside(false);
        TextView dialog_message = (TextView) notifyBuild.findViewById(R.id.ip116_push_mess_notify_tv);
        dialog_message.setText(R.string.ip116_push_email_notification);
        Button dialog_CANCEL_1 = (Button) notifyBuild.findViewById(R.id.ip116_push_mess_notify_bt);
        dialog_CANCEL_1.setText(R.string.selnevik_ok);
        dialog_CANCEL_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                notifyBuild.dismiss();

            }
        });
    }
    /**
     * POSTs a JSON body with op "bindlist", appID, the user email and the device id. The reply's
     * "list" array becomes wx_list, with keys openid, nickname, headimgurl and enable. An empty
     * list turns the switch off and hides the section, and a JSONException leaves the list
     * unchanged.
     */
    private void sendGetBindList() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("appID", "YOUR_APP_ID");
            jsonObject.put("op", "bindlist");

            jsonObject.put("userEmail", MainApplication.mApp.getCache().getUsername());

            jsonObject.put("deviceID", gid);

            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE,
                        "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url = SystemUtility.getWeChat();
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
            httpClient.post(MainApplication.mApp, url, entity,
                    "application/json", new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                            super.onSuccess(statusCode, headers, jsonObject);
                            SelnevikDialog.showUploading.close();
                            try {
                                // getString throws when "status" is missing, so the list is not
                                // read in that case.
                                String status = jsonObject.getString("status");

                                JSONArray arr = jsonObject.getJSONArray("list");
                                int count = arr.length();
                                JSONObject json;
                                PushBean.PushWX wx;
                                PushBean bean = new PushBean();
                                ArrayList<PushBean.PushWX> wxList = new ArrayList<PushBean.PushWX>();
                                for (int i = 0; i < count; i++) {
                                    String data = arr.getString(i);
                                    json = new JSONObject(data);
                                    Iterator it = json.keys();
                                    wx = new PushBean.PushWX();
                                    while (it.hasNext()) {
                                        String key = it.next().toString();
                                        String value = json.getString(key);
                                        if (key == null) {
                                            key = "";
                                        }
                                        if (value == null) {
                                            value = "";
                                        }
                                        if (key.equals("openid")) {
                                            wx.setOpenid(value);
                                        } else if (key.equals("nickname")) {
                                            wx.setNickname(value);
                                        } else if (key.equals("headimgurl")) {
                                            wx.setHeadimgurl(value);
                                        } else if (key.equals("enable")) {
                                            wx.setEnable(value);
                                        }

                                    }
                                    wxList.add(wx);

                                }
                                bean.setWxList(wxList);
                                wx_list.clear();
                                // The field now points at the new list, which WXAdapter reads on
                                // its next call.
                                wx_list = bean.getWxList();
                                if (wx_list.size() == 0) {

                                    wx_swichBtn.setChecked(false);
                                    add_wx_rl.setVisibility(View.GONE);
                                    wx_edit_ly.setVisibility(View.GONE);
                                    wx_lv.setVisibility(View.GONE);
                                } else {
                                    wxAdapter.notifyDataSetChanged();
                                    setListViewHeightBasedOnChildren(wx_lv,wxAdapter);


                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                            super.onFailure(statusCode, headers, throwable, jsonObject);
                            SelnevikDialog.showUploading.close();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
        /**
         * Binds wx_list rows. Unlike the email rows, delete has no confirmation and calls delBind
         * at once, and a checkbox tap sends setPushWXEnable right away instead of waiting for
         * save.
         */
        class WXAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return wx_list.size();
            }

            @Override
            public Object getItem(int i) {
                return wx_list.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup viewGroup) {
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.aw1_push_msg_email_itme, null);

                    holder = new ViewHolder();

                    holder.wx_name = (TextView) convertView.findViewById(R.id.email_ed);
                    holder.wx_enable = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
                    holder.del_btn = (LinearLayout) convertView.findViewById(R.id.aw1_setaccess_del);
                    holder.list_itme_rl = (LinearLayout) convertView.findViewById(R.id.list_itme_rl);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Background, text color and alpha are set on every bind, so recycled and new rows
                // look the same.
                holder.list_itme_rl.setBackground(getResources().getDrawable(R.drawable.ip116s_set_selector));
                holder.wx_name.setTextColor(getResources().getColor(R.color.white));
                holder.wx_name.setAlpha(0.7f);

                final PushBean.PushWX pushWX = wx_list.get(position);
                final String nickname = pushWX.getNickname();
                final String openid = pushWX.getOpenid();
                if (nickname != null && nickname.length() != 0) {

                    holder.wx_name.setText(nickname);

                }


                holder.del_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wx_list.remove(position);

                        wxAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(wx_lv,wxAdapter);
                        delBind(gid, openid);


                    }
                });
                final String enable = pushWX.getEnable();
                if (enable != null && enable.equals("1")) {
                    holder.wx_enable.setChecked(true);
                } else {
                    holder.wx_enable.setChecked(false);
                }

                holder.wx_enable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if ("1".equals(enable)) {
                            pushWX.setEnable("0");
                        } else {
                            pushWX.setEnable("1");
                        }
                        // Sends the flipped flag for this openid; the reply is not checked, so the
                        // row keeps its new state either way.
                        setPushWXEnable(gid, openid, pushWX.getEnable());
                        notifyDataSetChanged();
                    }
                });

                return convertView;
            }

            class ViewHolder {
                private TextView wx_name;
                private CheckBox wx_enable;
                private LinearLayout del_btn;
                private LinearLayout list_itme_rl;
            }
        }


    // 设置是否允许微信报警

    public void setPushWXEnable(String gid, String openid, String enable) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("appID", "YOUR_APP_ID");
            jsonObject.put("op", "pushen");
            jsonObject.put("deviceID", gid);

            jsonObject.put("userEmail", MainApplication.mApp.getCache().getUsername());

            jsonObject.put("openid", openid);
            jsonObject.put("enable", enable);


            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE,
                        "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url = SystemUtility.getWeChat();
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
            httpClient.post(MainApplication.mApp, url, entity,
                    "application/json", new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                            super.onSuccess(statusCode, headers, jsonObject);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                            super.onFailure(statusCode, headers, throwable, jsonObject);

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 删除微信绑定

    public void delBind(String gid, String openid) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("appID", "YOUR_APP_ID");
            jsonObject.put("op", "rm");
            jsonObject.put("deviceID", gid);

            jsonObject.put("userEmail", MainApplication.mApp.getCache().getUsername());

            jsonObject.put("openid", openid);


            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE,
                        "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url = SystemUtility.getWeChat();
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
            httpClient.post(MainApplication.mApp, url, entity,
                    "application/json", new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                            super.onSuccess(statusCode, headers, jsonObject);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                            super.onFailure(statusCode, headers, throwable, jsonObject);

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 测量和更新ListVIew的高度
     */
    public static void setListViewHeightBasedOnChildren(FastListView listView,ListAdapter listAdapter) {
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight ;
        listView.setLayoutParams(params);
    }

    /**
     * POSTs op "qrcode". The image at the reply's "url" is downloaded on a new thread, because
     * network work cannot run on the main thread, and the bitmap is posted to handler2 to be shown
     * on the main thread.
     */
    public void sendGetQRCode(String gid) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("appID", "YOUR_APP_ID");
            jsonObject.put("op", "qrcode");
            jsonObject.put("deviceID", gid);

            jsonObject.put("userEmail", MainApplication.mApp.getCache().getUsername());


            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE,
                        "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url = SystemUtility.getWeChat();
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
            httpClient.post(MainApplication.mApp, url, entity,
                    "application/json", new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                            super.onSuccess(statusCode, headers, jsonObject);
                            SelnevikDialog.showUploading.close();
                            try {
                                final String url = jsonObject.getString("url");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bmp = SystemUtility.getImage(url);
                                        Message msg = new Message();
                                        msg.obj = bmp;
                                        handler2.sendMessage(msg);
                                    }
                                }).start();



                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // Shows an error toast; the uploading dialog from onClick is not
                            // closed here.
                            ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Treats every message's obj as the QR bitmap and shows it in a dialog.
     */
    Handler handler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            Bitmap bmp = (Bitmap) msg.obj;

            showQRImage(bmp);

        }
    };
    /**
     * An empty array used only as a monitor object.
     */
    private byte[] lock = new byte[0];

    /**
     * Shows the bitmap in a dialog as wide as the display. The button starts the save on a
     * background thread, opens the other app through gotoWX without waiting for the save, and
     * closes the dialog.
     */
    public void showQRImage (final Bitmap bitmap){
        final Dialog Build = new Dialog(getActivity(), R.style.dialog);
        Build.show();
        Window window = Build.getWindow();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        window.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_qrimage_dialog);
        Build.setCanceledOnTouchOutside(false);
        ImageView qrImage = (ImageView) Build.findViewById(R.id.qr_image);
        qrImage.setImageBitmap(bitmap);

        Button btn = (Button) Build.findViewById(R.id.qr_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                synchronized (lock) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String path = SystemUtility.getQRPath(gid);
                            saveFile(bitmap, path);
                        }
                    }).start();
                }

                gotoWX();


                Build.dismiss();

            }
        });



    }

    /**
     * Creates the folder if needed and writes a JPEG at quality 100, named from the time in
     * yyyyMMdd_HHmmss form with a .jpg ending. It then inserts the image into MediaStore and
     * broadcasts a media scan for the file. Write errors are only printed, and the insert step
     * still runs.
     */
    public void saveFile(Bitmap bm, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File myCaptureFile = new File(file, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), myCaptureFile.getAbsolutePath(),
                    fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myCaptureFile)));

    }

    /**
     * Starts the launcher activity of the package named in the ComponentName in a new task; if no
     * such activity exists, a toast is shown instead.
     */
    private void gotoWX() {
        Intent intent;
        ComponentName componentName;
        try {
            intent = new Intent();
            componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            startActivity(intent);
        } catch (ActivityNotFoundException a) {
            ToastUtil.showToast(R.string.aw1_ip116_no_wx);
        }
    }



}
