/*
 * Lets the user set up push alerts for the device whose id is cached as the AW1 gid: an email
 * list, a wx list, an arm/disarm notify switch and an alert tone. onCreateView builds the views
 * and then starts sendGetPsbInfo, whose JSON reply Response applies to the switches, tone and
 * email rows; onResume and onHiddenChanged also reload the wx list through sendGetBindList. The
 * confirm button first sends email_list through SystemUtility.setPushSelect, and only if that
 * succeeds sends the tone and switch flags through psbListSort with this fragment as callback.
 * That callback posts to handler, which closes the shared loading dialog `build` and, on success,
 * pops the back stack. Tone rows preview sounds through one MediaPlayer that is released before
 * each new preview and in onStop.
 */
package com.selnevik.aw1fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.base.database.PushBean.PushEmail;
import com.base.database.PushBean.PushWX;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.fastlistview.FastListView.FreshOrLoadListener;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.fragment.SelnevikBaseFragment;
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

public class Aw1PushMessFragment extends SelnevikBaseFragment implements
		OnClickListener, FreshOrLoadListener, PushMessCallback {
	
	private static final Log LOG = Log.getLog();

	/**
	 * Clip for tone positions 1 to 5, read as sound[position - 1]; position 0 uses the system
	 * default notification sound instead, so position 3 plays sound[2].
	 */
	private static Integer[] sound = { R.raw.classic, R.raw.bleep, R.raw.flow,
			R.raw.warningalarm, R.raw.woof };

	/**
	 * Left and right volume for previews, on MediaPlayer's 0.0 to 1.0 scale.
	 */
	private static final float BEEP_VOLUME = 0.10f;

	/**
	 * Message codes for handler, posted 1000 ms after the final save call returns.
	 */
	private static final int PUSH_MESS_SUCCESS = 1;

	private static final int PUSH_MESS_FAIL = 2;

	private ImageButton actionBack;

	private RelativeLayout add_email_rl, hello_rl, silk_rl, warning_rl,
			prompt_tone_rl, star_rl, wave_rl, woof_rl, add_wx_rl;
	private LinearLayout Linear_Layout_bg, prompt_tone_ly, edit_ly, wx_edit_ly;
	private ImageView star_iv, wave_iv, hello_iv, silk_iv, warning_iv, woof_iv;

	private TextView menuLeftName, prompt_tone_tv;

	/**
	 * Tick icons in tone-position order (star 0, wave 1, hello 2, silk 3, warning 4, woof 5), so a
	 * position indexes this list, prompt_value and prompt_value_zh alike.
	 */
	private List<ImageView> iv_list = new ArrayList<ImageView>();

	private SwitchButton email_swichBtn, armdisarm_swichBtn, wx_swichBtn;

	private FastListView email_lv, wx_lv;

	/**
	 * Email rows read email_list directly, so the list must be changed before notifyDataSetChanged
	 * is called.
	 */
	private mAdapter myAdapter;

	private List<PushEmail> email_list = new ArrayList<PushEmail>();

	private List<PushWX> wx_list = new ArrayList<PushWX>();

	/**
	 * Selected tone position, 0 to 5; set only by showImageByPosition and saved to the cache as a
	 * decimal string.
	 */
	private int prompt_index;

	/**
	 * True while the tone choice list is open; flipped by hidePromptList.
	 */
	private boolean isTone;

	private MediaPlayer mediaPlayer;

	/**
	 * False when the ringer is not in normal mode, which stops initBeepSound from creating or
	 * starting the player.
	 */
	private boolean playBeep;

	private FragmentManager ftm;

	/**
	 * The loading dialog; showBuild replaces it, and Response and handler close it.
	 */
	private Dialog build;

	private String gid;
	
	private View view;
	
	/**
	 * Localized tone names shown to the user, while prompt_value holds the matching English names
	 * sent to and matched against the server.
	 */
	private String[] prompt_value_zh;
	private String[] prompt_value;
	
	private RelativeLayout mTitlt_rl;
	private WXAdapter wxAdapter;
	
	/**
	 * Set when the user turns the email switch on, so Response keeps the email section open even
	 * if the server reports emailEn other than "1".
	 */
	private boolean emailEn = false;
	
	private boolean wxEn = false;
	
	/**
	 * Monitor taken in showQRImage while the thread that saves the QR image is started.
	 */
	private byte[] lock = new byte[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must exist before the request starts, because Response writes into them when the
		// reply arrives.
		view = inflater.inflate(R.layout.aw1_fragment_set_pushmess, null);
		initView();
		ftm = getActivity().getSupportFragmentManager();
		// gid has to be read before sendGetPsbInfo, which puts it in the request URL.
		gid = mApp.getCache().getAW1Gid();
		sendGetPsbInfo();
		initActionTitle();
		// Shown after the request starts; Response dismisses it when the reply has been applied.
		showBuild();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		sendGetBindList();
	}
	
	/**
	 * Closes any loading dialog still open so that `build` only ever refers to one, then shows a
	 * new one with the spinning bar and a cancel button that just dismisses it.
	 */
	private void showBuild(){
		if(build != null){
			build.dismiss();
			build = null;
		}
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);

		build.setCanceledOnTouchOutside(false);

		TextView loginWifiOthers = (TextView) build
				.findViewById(R.id.login_wifi_others);

		ProgressBar CircleProgressBar3 = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		final ProgressBar CircleProgressBar1 = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		CircleProgressBar3.setVisibility(View.VISIBLE);
		CircleProgressBar1.setVisibility(View.GONE);
		CircleProgressBar1.setMax(60);

		Button wifi_other_dialog_menu_cancel = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		wifi_other_dialog_menu_cancel
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						build.dismiss();
					}
				});
	}

	/**
	 * Fetches the push settings for gid. The URL is built from the raw password, and the
	 * URL-encoded password goes in the "dcsn" header. A reply body goes to Response whether the
	 * request succeeds or fails; a failure with no body leaves the loading dialog open until the
	 * user cancels it.
	 */
	private void sendGetPsbInfo() {
		String user = mApp.getCache().getUsername();
		String pwd = mApp.getCache().getPassword();
		String url = SystemUtility.getPsbInfo2(user, pwd, gid);
		AsyncHttpClient client = new AsyncHttpClient();
		try {pwd = URLEncoder.encode(pwd, "UTF-8");} catch (UnsupportedEncodingException e1) {e1.printStackTrace();}
		client.addHeader("dcsn", pwd);
		client.setURLEncodingEnabled(true);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (responseBody == null) {
					return;
				}
				String resultStr = new String(responseBody);
				Response(resultStr);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String resultStr = new String(responseBody);
					Response(resultStr);
				}
			}
		});
	}

	/**
	 * Applies the reply: a status of "467" only closes the dialog. Otherwise each "data" entry is
	 * read key by key into a PushBean, unknown keys are skipped, and entries whose deviceID
	 * differs from the cached gid are ignored. A matching entry sets the three switches, the tone
	 * tick and the email rows. A JSONException stops the parse, but the dialog is still closed at
	 * the end.
	 */
	private void Response(String str) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);
			String status = jsonObject.getString("status");
			if (status != null && status.equals("467")) {
				build.dismiss();
				return;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			int len = jsonArray.length();
			String pushgid = mApp.getCache().getAW1Gid();
			for (int i = 0; i < len; i++) {
				String str_i = jsonArray.getString(i);
				JSONObject jToken = new JSONObject(str_i);
				Iterator<String> keys = jToken.keys();
				PushBean pushBean = new PushBean();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					String jKey = jToken.getString(key);
					if (key == null) {
						key = "";
					}
					if (jKey == null) {
						jKey = "";
					}
					if (key.equals("deviceID")) {
						pushBean.setGid(jKey);
					} else if (key.equals("pushEmail")) {
						pushBean.setPushEmail(jKey);
					} else if (key.equals("emailEn")) {
						pushBean.setEmailEn(jKey);
					} else if (key.equals("pushEn")) {
						pushBean.setPushEM(jKey);
					} else if(key.equals("wxEn")){
						pushBean.setWxEn(jKey);
					} else if (key.equals("notifyEn")) {
						pushBean.setNotifyEn(jKey);
					} else if (key.equals("tone")) {
						pushBean.setTone(jKey);
					} else if (key.equals("pushEmailArr")) {
						// Each array element becomes a PushEmail from its "email" and "enable"
						// strings.
						JSONArray jArray = jToken.getJSONArray("pushEmailArr");
						int a = jArray.length();
						ArrayList<PushEmail> pe = new ArrayList<PushEmail>();
						for (int j = 0; j < a; j++) {
							JSONObject obj = jArray.getJSONObject(j);
							PushEmail email = new PushEmail();
							email.setEmail(obj.getString("email"));
							email.setEnable(obj.getString("enable"));
							pe.add(email);
						}
						pushBean.setList(pe);
					}
				}
				// 与当前gid进行匹配
				String gid = pushBean.getGid();
				if (!gid.equals(pushgid)) {
					continue;
				}

				// The email section opens when the server says "1" or the user already switched it
				// on locally.
				if (pushBean.getEmailEn().equals("1") || emailEn) {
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
				if(pushBean.getNotifyEn().equals("1")){
					armdisarm_swichBtn.setChecked(true);
				}else{
					armdisarm_swichBtn.setChecked(false);
				}
				// The notify flag is also cached per gid, so it is stored even if the user leaves
				// without confirming.
				mApp.getCache().setDeviceNotifyEn(mApp.getCache().getAW1Gid(), pushBean.getNotifyEn());
				
				if(pushBean.getWxEn().equals("1")){
					wx_swichBtn.setChecked(true);
					add_wx_rl.setVisibility(View.VISIBLE);
					wx_edit_ly.setVisibility(View.VISIBLE);
					wx_lv.setVisibility(View.VISIBLE);
				}else{
					wx_swichBtn.setChecked(false);
					add_wx_rl.setVisibility(View.GONE);
					wx_edit_ly.setVisibility(View.GONE);
					wx_lv.setVisibility(View.GONE);
				}
				
				// Tone names are matched against the English prompt_value entries; for example
				// "Warning Alarm" selects position 4 and shows warning_iv. A blank tone falls back
				// to "Default", position 0, and a name that matches nothing leaves the current
				// tick unchanged.
				String tone = pushBean.getTone().trim();
				if(tone == null || tone.length() == 0){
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
				email_list.clear();
				// email_list now points at the bean's list, which is the same list the adapter
				// reads; an empty list forces the email switch off and hides its section.
				email_list = pushBean.getList();
				if(email_list.size() == 0){
					email_swichBtn.setChecked(false);
					add_email_rl.setVisibility(View.GONE);
					edit_ly.setVisibility(View.GONE);
					email_lv.setVisibility(View.GONE);
				}else{
					myAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(email_lv, myAdapter);
				}
				// Stores the selected position (for example "4"), which initView reads back the
				// next time the screen opens.
				mApp.getCache().setPusMsgAW1Ringtone(""+prompt_index);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		build.dismiss();
	}
	
	/**
	 * Posts a JSON body with "op" set to "bindlist", the user's email and the deviceID to
	 * SystemUtility.getWeChat(), then replaces wx_list with the reply's "list" array. Both the
	 * success path and the failure path close the SelnevikDialog uploading dialog.
	 */
	private void sendGetBindList() {
		try {
			JSONObject params = new JSONObject();
			params.put("appID", "YOUR_APP_ID");
			params.put("op", "bindlist");
			params.put("userEmail", MainApplication.mApp.getCache().getUsername());
			params.put("deviceID", gid);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(params.toString().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = SystemUtility.getWeChat();
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e("----", "-GetBindList----"+response);
					SelnevikDialog.showUploading.close();
					try {
						response.getString("status");
						JSONArray jsonArray = response.getJSONArray("list");
						int len = jsonArray.length();
						ArrayList<PushWX> pe = new ArrayList<PushWX>();
						PushBean minePushMess = new PushBean();
						for (int j = 0; j < len; j++) {
							String str_i = jsonArray.getString(j);
							JSONObject jsonObeject = new JSONObject(str_i);
							Iterator<String> keys = jsonObeject.keys();
							PushWX wx = new PushWX();
							// Only openid, nickname, headimgurl and enable are kept; other keys
							// are skipped.
							while (keys.hasNext()) {
								String key = keys.next().toString();
								String value = jsonObeject.getString(key);
								if(key == null){
									key = "";
								}
								if(value == null){
									value = "";
								}
								if(key.equals("openid")){
									wx.setOpenid(value);
								}else if(key.equals("nickname")){
									wx.setNickname(value);
								}else if(key.equals("headimgurl")){
									wx.setHeadimgurl(value);
								}else if(key.equals("enable")){
									wx.setEnable(value);
								}
							}
							pe.add(wx);
						}
						minePushMess.setWxList(pe);
						wx_list.clear();
						wx_list = minePushMess.getWxList();
						// An empty bind list turns the wx switch off and hides its section;
						// otherwise the rows are redrawn and resized.
						if(wx_list.size() == 0){
							wx_swichBtn.setChecked(false);
							add_wx_rl.setVisibility(View.GONE);
							wx_edit_ly.setVisibility(View.GONE);
							wx_lv.setVisibility(View.GONE);
						}else{
							wxAdapter.notifyDataSetChanged();
							setListViewHeightBasedOnChildren(wx_lv, wxAdapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e("----", "-GetBindList----"+errorResponse);
					SelnevikDialog.showUploading.close();
				}
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Sizes the list to show every row at once. It builds each row through the adapter, measures
	 * it with an unspecified measure spec (0), adds up the heights and sets that sum as the layout
	 * height; three rows of 48 px give 144. A null adapter leaves the height unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(FastListView listView, ListAdapter mAadpter) {
		if (mAadpter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = mAadpter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = mAadpter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * The title bar belongs to the activity, so it is set up again on each show: close icon on the
	 * left, confirm icon on the right, both handled by onClick.
	 */
	private void initActionTitle() {
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton actionRight = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionRight.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setText(R.string.aw1_ip116_messages);
		actionBack.setImageResource(R.drawable.aw1c_close);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionRight.setImageResource(R.drawable.aw1s_sure);
		actionRight.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	/**
	 * Finds the views, wires the listeners and adapters, and restores the last saved tone tick.
	 * The tone row is hidden on Android O and later.
	 */
	private void initView() {
		prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
		prompt_tone_ly = (LinearLayout) view.findViewById(R.id.prompt_tone_ly);
		star_rl = (RelativeLayout) view.findViewById(R.id.star_rl);
		star_iv = (ImageView) view.findViewById(R.id.star_iv);
		wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
		wave_iv = (ImageView) view.findViewById(R.id.wave_iv);
		hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
		hello_iv = (ImageView) view.findViewById(R.id.hello_iv);
		silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
		silk_iv = (ImageView) view.findViewById(R.id.silk_iv);
		warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
		warning_iv = (ImageView) view.findViewById(R.id.warning_iv);
		woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
		woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);
		iv_list.clear();
		iv_list.add(star_iv);
		iv_list.add(wave_iv);
		iv_list.add(hello_iv);
		iv_list.add(silk_iv);
		iv_list.add(warning_iv);
		iv_list.add(woof_iv);

		prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);

		email_swichBtn = (SwitchButton) view.findViewById(R.id.indicatorLightSwitchBtn);
		edit_ly = (LinearLayout) view.findViewById(R.id.edit_ly);

		add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
		email_lv = (FastListView) view.findViewById(R.id.email_lv);
		Linear_Layout_bg = (LinearLayout) view.findViewById(R.id.Linear_Layout_bg);
		
		wx_swichBtn = (SwitchButton) view.findViewById(R.id.wxSwitchBtn);
		wx_edit_ly = (LinearLayout) view.findViewById(R.id.wxEdit_ly);
		add_wx_rl = (RelativeLayout) view.findViewById(R.id.add_wx_rl);
		wx_lv = (FastListView) view.findViewById(R.id.wx_lv);
		
		armdisarm_swichBtn = (SwitchButton) view.findViewById(R.id.armdisarmSwitchBtn);

		email_lv.setVisibility(View.GONE);
		add_email_rl.setOnClickListener(this);
		add_wx_rl.setOnClickListener(this);

		star_rl.setOnClickListener(this);
		wave_rl.setOnClickListener(this);
		hello_rl.setOnClickListener(this);
		silk_rl.setOnClickListener(this);
		prompt_tone_rl.setOnClickListener(this);
		warning_rl.setOnClickListener(this);
		woof_rl.setOnClickListener(this);
		prompt_tone_ly.setVisibility(View.GONE);
		isTone = false;
		
		prompt_value_zh = new String[] {
				getString(R.string.aw1_ip116_Default), 
				getString(R.string.aw1_ip116_classic), 
				getString(R.string.aw1_ip116_bleep),
				getString(R.string.aw1_ip116_flow),
				getString(R.string.aw1_ip116_warning),
				getString(R.string.aw1_ip116_woof) };
		// Tone values in the form the server returns and receives; the order must stay the same as
		// iv_list.
		prompt_value = new String[]{"Default", "Classic", "Bleep","Flow", "Warning Alarm", "Woof"};
		
		// Turning the email switch on or off shows or hides the add button, the edit area and the
		// list, and records the choice in emailEn for Response.
		email_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
				if (!paramBoolean) {
					add_email_rl.setVisibility(View.GONE);
					edit_ly.setVisibility(View.GONE);
					email_lv.setVisibility(View.GONE);
					emailEn = false;
				} else {
					add_email_rl.setVisibility(View.VISIBLE);
					edit_ly.setVisibility(View.VISIBLE);
					email_lv.setVisibility(View.VISIBLE);
					emailEn = true;
				}
			}
		});
		
		// Turning notify on shows an information dialog; the new state is only sent to the server
		// when the user confirms.
		armdisarm_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
				if (!paramBoolean) {
					armdisarm_swichBtn.setChecked(false);
				} else {
					armdisarm_swichBtn.setChecked(true);
					showNotifvEnBuild();
				}
			}
		});
		
		wx_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
				if (!paramBoolean) {
					add_wx_rl.setVisibility(View.GONE);
					wx_edit_ly.setVisibility(View.GONE);
					wx_lv.setVisibility(View.GONE);
					wxEn = false;
				} else {
					add_wx_rl.setVisibility(View.VISIBLE);
					wx_edit_ly.setVisibility(View.VISIBLE);
					wx_lv.setVisibility(View.VISIBLE);
					wxEn = true;
				}
			}
		});
		
		myAdapter = new mAdapter();
		email_lv.setAdapter(myAdapter);
		email_lv.setFreshOrLoadListener(this);
		
		wxAdapter = new WXAdapter();
		wx_lv.setAdapter(wxAdapter);
		wx_lv.setFreshOrLoadListener(this);
		
		// Returns false so the touch still reaches child views; the layout only takes focus so
		// that it moves away from other views.
		Linear_Layout_bg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				Linear_Layout_bg.setFocusable(true);
				Linear_Layout_bg.setFocusableInTouchMode(true);
				Linear_Layout_bg.requestFocus();
				return false;
			}
		});
		
		// Restores the last selected tone position from its stored decimal string, defaulting to
		// position 0 when nothing is stored.
		String ringtone = MainApplication.getInstance().getCache().getPusMsgAW1Ringtone(mApp.getCache().getAW1Gid());
		if(ringtone != null && !ringtone.isEmpty()){
			showImageByPosition(Integer.valueOf(ringtone));
		} else {
			showImageByPosition(0);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			prompt_tone_rl.setVisibility(View.GONE);
		} else {
			prompt_tone_rl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onBack() {
		// Pops this fragment first, then lets the base class handle back.
		ftm.popBackStack();
		return super.onBack();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Coming back into view, for example after the email verify screen that hid this fragment
		// is popped, the title and both lists are refreshed.
		if (!hidden) {
			initActionTitle();
			sendGetPsbInfo();
			sendGetBindList();
		}
	}

	@Override
	public void onClick(View arg0) {
		PushMessCallback call = this;
		switch (arg0.getId()) {
		case R.id.action_right_right_image:
			// The tone is cached before the network calls, so it is kept even if they fail.
			mApp.getCache().setPusMsgAW1Ringtone(""+prompt_index);
			// Runs the second request only after setPushSelect succeeds. It reads the switches at
			// that moment and passes `call` (this fragment), whose callbacks post the final
			// handler messages. A setPushSelect failure posts PUSH_MESS_FAIL instead.
			PushMessCallback pushCall = new PushMessCallback(){

				@Override
				public void pushMessSuccess(
						int statusCode, Header[] headers,
						JSONObject response) {
					String emailEn = email_swichBtn.isChecked() ? "1" : "0";
					String notifyEn = "0";
					if(armdisarm_swichBtn.isChecked()){
						notifyEn = "1";
					}
					String wxEn = wx_swichBtn.isChecked() ? "1":"0";
					mApp.getCache().setDeviceNotifyEn(mApp.getCache().getAW1Gid(), notifyEn);
					SystemUtility.psbListSort(prompt_value[prompt_index], gid, emailEn, wxEn, notifyEn, call);
				}

				@Override
				public void pushMessFail(int statusCode,
						Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000);
				}
				
			};
			SystemUtility.setPushSelect(email_list, gid, pushCall);
			showBuild();
			break;
			
		// Hides this fragment rather than removing it and adds the swap to the back stack, so
		// popping it returns here and onHiddenChanged reloads the data.
		case R.id.add_email_rl:
			//到设置邮箱界面
			FragmentTransaction ftt = ftm.beginTransaction();
			AW1EmailVerifyFragment emailVerify = new AW1EmailVerifyFragment();
			ftt.hide(Aw1PushMessFragment.this);
			ftt.replace(R.id.content_frame, emailVerify);
			ftt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ftt.addToBackStack(null);
			ftt.commit();
			break;
		case R.id.action_menuAndback:
			onBack();
			break;
		case R.id.prompt_tone_rl:
			hidePromptList();
			break;

		// Each tone row selects its position and then previews it; playMusic reads prompt_index,
		// so selection must happen first.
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
		
		case R.id.warning_rl:
			showImageByPosition(4);
			playMusic();
			break;
			
		case R.id.woof_rl:
			showImageByPosition(5);
			playMusic();
			break;
			
		// Asks for a bind QR code for gid and shows the uploading dialog with a 30*1000 ms (30 s)
		// limit. On success the image at the reply's "url" is fetched on a background thread and
		// passed to handler2, which shows it on the main thread.
		case R.id.add_wx_rl:
			PushMessCallback pushWXCall = new PushMessCallback() {
				
				@Override
				public void pushMessSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					SelnevikDialog.showUploading.close();
					try {
						final String qRurl = response.getString("url");
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Bitmap bitmap = SystemUtility.getImage(qRurl);
								Message message = new Message();
								message.obj = bitmap;
								handler2.sendMessage(message);
							}
						}).start(); 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void pushMessFail(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					SelnevikDialog.showUploading.close();
					ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
				}
			};
			SystemUtility.sendGetQRCode(gid, pushWXCall);
			SelnevikDialog.showUploading.show(30*1000);
		}
	}

	/**
	 * Stops and releases any running preview before initBeepSound, because initBeepSound only
	 * creates a player when mediaPlayer is null.
	 */
	private void playMusic() {
		if (mediaPlayer != null) {
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		initBeepSound(prompt_index);
	}

	/**
	 * Moves the tick to the given position (0 to 5), updates the summary text and stores the
	 * position in prompt_index. It does not check the range, and it returns its argument.
	 */
	private int showImageByPosition(int postion) {
		prompt_index = postion;
		prompt_tone_tv.setText(prompt_value_zh[prompt_index]);
		for (ImageView l : iv_list) {
			l.setVisibility(View.INVISIBLE);
		}
		iv_list.get(postion).setVisibility(View.VISIBLE);
		return postion;
	}

	/**
	 * The first tap opens the tone list and hides the summary text. The next tap closes the list,
	 * shows the text again and stops any preview.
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
		if (mediaPlayer != null) {
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onStop();
	}

	/**
	 * Plays only in normal ringer mode. The player is prepared synchronously, either from the
	 * system notification sound (position 0) or from sound[postion - 1]. An IOException drops the
	 * player, so nothing starts.
	 */
	private void initBeepSound(int postion) {
		playBeep = true;
		AudioManager audioService = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		if (playBeep && mediaPlayer == null) {
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			try {
				if (postion == 0) {
					mediaPlayer.setDataSource(getActivity(), RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				} else {
					AssetFileDescriptor file = getResources()
							.openRawResourceFd(sound[postion - 1]);
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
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
	 * Only stops the player, and only when a preview was allowed to play.
	 */
	private void stopSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	private final OnCompletionListener beepListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after playback so the same player can be started again.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Email rows backed by email_list. Toggling a checkbox only changes the local PushEmail; the
	 * change reaches the server when the user confirms through setPushSelect.
	 */
	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return email_list.size();
		}

		@Override
		public Object getItem(int position) {
			return email_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.aw1_push_msg_email_itme, null);
				holder = new ViewHolder();
				holder.email_ed = (TextView) convertView
						.findViewById(R.id.email_ed);
				holder.email_cb = (CheckBox) convertView
						.findViewById(R.id.videosCheckbox);
				holder.del_btn = (LinearLayout) convertView
						.findViewById(R.id.aw1_setaccess_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PushEmail pushMess = email_list.get(position);
			final String email = pushMess.getEmail();
			holder.email_ed.setText("");
			// The stored text "Email" is shown as a hint rather than as an address; a null or
			// empty email leaves the field blank.
			if(email != null && email.length() != 0){
				if("Email".equals(email)){
					holder.email_ed.setHint("Email");
				}else{
					holder.email_ed.setText(email);
				}
			}
			
			holder.del_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendDeleteEmail(position, email);
				}
			});
			
			final String enable = pushMess.getEnable();
			if("1".equals(enable)){
				holder.email_cb.setChecked(true);
			}else{
				holder.email_cb.setChecked(false);
			}
			// Flips the value captured when the row was bound; notifyDataSetChanged rebinds the
			// row, so the next click sees the new value.
			holder.email_cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PushEmail p = email_list.get(position);
					if ("1".equals(enable)) {
						p.setEnable("0");
					} else {
						p.setEnable("1");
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
	 * Notice with one OK button that closes it, shown when notify is turned on; the time field is
	 * hidden.
	 */
	private void showNotifvEnBuild(){
		final Dialog Build = new Dialog(getActivity(), R.style.dialog);
		Build.show();
	
		Window window = Build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_pushmsg_dialog);
	
		Build.setCanceledOnTouchOutside(false);
		
		TextView loginOneKeyName = (TextView) Build.findViewById(R.id.user_login_name);
		TextView nameTextView = (TextView) Build.findViewById(R.id.pushmsg_name);
	    TextView timeTextView = (TextView) Build.findViewById(R.id.pushmsg_time);
	
		nameTextView.setText(mContext.getString(R.string.selnevik_reminder));
		nameTextView.setVisibility(View.VISIBLE);
		timeTextView.setVisibility(View.GONE);
		
		loginOneKeyName.setVisibility(View.VISIBLE);
		loginOneKeyName.setText(getString(R.string.aw1_arm_disarm_dialog_tips));
		
		// 确定
		Button wifi_other_dialog_menu_cancel = (Button) Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		wifi_other_dialog_menu_cancel.setText(mContext.getString(R.string.selnevik_ok));
		wifi_other_dialog_menu_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Build.dismiss();
		}
		});
	}
	
	// 删除邮箱
	private void sendDeleteEmail(final int position, final String email) {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.aw1s_dialog_format);
		TextView textTitle = (TextView) build.findViewById(R.id.text_content);
		textTitle.setText("确定删除邮箱？");
		Button btn_left = (Button) build.findViewById(R.id.btn_left);
		Button btn_right = (Button) build.findViewById(R.id.btn_right);
		btn_left.setBackground(getResources().getDrawable(R.drawable.aw1_selector_btn_next_bg));
		btn_left.setTextColor(getResources().getColor(R.color.white));
		btn_right.setBackground(getResources().getDrawable(R.drawable.pt180_btn_share_white_selector));
		btn_right.setTextColor(getResources().getColor(R.color.aw1_nc_text_hint));
		
		btn_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		
		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is removed locally before the server call, and the list is resized to
				// its new row count.
				email_list.remove(position);
				myAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(email_lv, myAdapter);
				SystemUtility.delPushEmail(gid, email);
				build.dismiss();
			}
		});
	}

	/**
	 * Final callback of the confirm flow, after psbListSort; the 1000 ms delay holds the loading
	 * dialog before handler closes it.
	 */
	@Override
	public void pushMessSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		LOG.e("onsuccess...........................");
		handler.sendEmptyMessageDelayed(PUSH_MESS_SUCCESS, 1000);
	}

	@Override
	public void pushMessFail(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		LOG.e("onFail...........................");
		handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000);
	}

	@Override
	public void onNeedFresh() {
		
	}

	@Override
	public void onNeedLoad() {
		
	}
	
	/**
	 * Runs on the thread that created the fragment. Success closes the loading dialog, shows a
	 * toast and leaves the screen; failure closes the dialog and shows an error toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUSH_MESS_SUCCESS:
				if(build != null){
					build.dismiss();
				}
				ToastUtil.showToast(R.string.selnevik_toast_status_ok);
				ftm.popBackStack();
				break;
			case PUSH_MESS_FAIL:
				if(build != null){
					build.dismiss();
				}
				ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Brings the downloaded QR bitmap back from the worker thread, since dialogs must be shown on
	 * the main thread.
	 */
	Handler handler2 = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap bitmap = (Bitmap) msg.obj;
			showQRImage(bitmap);
		}
	};
	
	/**
	 * Shows the QR code in a dialog as wide as the screen. Its button saves the image on a
	 * background thread, then opens the external app and closes the dialog without waiting for the
	 * save.
	 */
	public void showQRImage(Bitmap bitmap){
		final Dialog Build = new Dialog(getActivity(), R.style.dialog);
		Build.show();
	
		Window window = Build.getWindow();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		window.setLayout(width,LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_qrimage_dialog);
	
		Build.setCanceledOnTouchOutside(false);
		ImageView QRimage = (ImageView) Build.findViewById(R.id.qr_image);
		QRimage.setImageBitmap(bitmap);
		Button qr_btn = (Button) Build.findViewById(R.id.qr_btn);
		qr_btn.setOnClickListener(new OnClickListener() {
			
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
	 * Makes the folder if needed and writes a JPEG at quality 100, named from the current time in
	 * yyyyMMdd_HHmmss form. It then adds the image to MediaStore and broadcasts a media scan so
	 * galleries pick it up. Write failures are only printed.
	 */
	public void saveFile(Bitmap bm, String path) {
		File fileFolder = new File(path);
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();// 新建多级目录
		}
		String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File myCaptureFile = new File(fileFolder, dateStr + ".jpg");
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
			MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), myCaptureFile.getAbsolutePath(), dateStr + ".jpg", null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myCaptureFile)));
	}
	
	/**
	 * Starts the launcher activity of a fixed external package in a new task; if that app is not
	 * installed, a toast is shown.
	 */
	private void gotoWX(){
		try {
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(R.string.aw1_ip116_no_wx);
		}
	}
	
	/**
	 * wx rows reuse the email row layout. Unlike email rows, deletes and enable toggles are sent
	 * to the server at once through delBind and setPushWXEnable rather than on confirm.
	 */
	class WXAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return wx_list.size();
		}

		@Override
		public Object getItem(int position) {
			return wx_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.aw1_push_msg_email_itme, null);
				holder = new ViewHolder();
				holder.wx_ed = (TextView) convertView.findViewById(R.id.email_ed);
				holder.wx_cb = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
				holder.del_btn = (LinearLayout) convertView.findViewById(R.id.aw1_setaccess_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PushWX pushWX = wx_list.get(position);
			final String nickname = pushWX.getNickname();
			final String openid = pushWX.getOpenid();
			if(nickname != null && nickname.length() != 0){
				holder.wx_ed.setText(nickname);
			}
			holder.del_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// No confirmation dialog: the row is removed and resized locally, then the
					// bind is deleted on the server.
					wx_list.remove(position);
					WXAdapter.this.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(wx_lv, wxAdapter);
					SystemUtility.delBind(gid, openid);
				}
			});
			
			final String enable = pushWX.getEnable();
			LOG.e("wx ----- "+nickname+"------enable ------"+enable);
			if("1".equals(enable)){
				holder.wx_cb.setChecked(true);
			}else{
				holder.wx_cb.setChecked(false);
			}
			holder.wx_cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the enable value captured at bind time and sends the new value right
					// away; the result is only logged, and the row is redrawn whatever the
					// outcome.
					if ("1".equals(enable)) {
						pushWX.setEnable("0");
					} else {
						pushWX.setEnable("1");
					}
					SystemUtility.setPushWXEnable(gid, openid, pushWX.getEnable(), new PushMessCallback() {
						
						@Override
						public void pushMessSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.e("onsuccess", "success---------------" + response);
						}
						
						@Override
						public void pushMessFail(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Log.e("onFailure", "onFailure---------------------" + errorResponse);
							
						}
					});
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			private TextView wx_ed;
			private CheckBox wx_cb;
			private LinearLayout del_btn;
		}
	}
}
