/*
 * Sends commands to a cloud-linked alarm unit and carries shared fragment plumbing for the app's
 * screens. onCreate fills in the application, host activity, memory cache and the user's nickname,
 * email and password, and almost every other method depends on those fields. Most send methods
 * follow the same path. They read the device id from Cache, read that device's sequence number and
 * model from MemoryCache, put them into a Bundle with the request fields, and have BcpMessage turn
 * that Bundle into JSON under a numeric action code. doSendChat then posts the JSON on the event
 * bus. The device add, delete and share-alias calls instead send HTTPS GET requests and post an
 * event bus update when the response arrives.
 */
package com.selnevik.fragment;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.base.data.Cache;
import com.base.database.AccesssoryBean;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.GetDeviceList;
import com.base.event.SendMessage;
import com.base.event.ViewUpdateShareDevice;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.base.utils.StartLogin;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses inherit the host-activity shortcuts and the device senders. Because main, mApp,
 * useremail and userpwd are set only in onCreate, a subclass must not call these helpers before
 * its own onCreate has called super.
 */
public class SelnevikBaseFragment extends SelnevikFragment implements View.OnClickListener {
	
	private static final Log LOG = Log.getLog();
	
	protected MainApplication mApp;
	public ArrayList<Account> accountsList = new ArrayList<Account>();
	private MainActivity main;
	protected boolean isBound;
	/**
	 * Static, so one value is shared by every instance of this fragment and its subclasses.
	 */
	static boolean isLogin = true;
	public MemoryCache mMemoryCache; /* jni */
	public Context mContext;
	public AccountManager acMger;

	/**
	 * Static map from a string key to a set of strings, shared by all instances for as long as the
	 * class stays loaded; nothing in this class reads or writes it.
	 */
	public static HashMap<String, HashSet<String>> map = new HashMap<String, HashSet<String>>();

	private StartLogin startLogin;
	private String userNickname;
	protected String useremail;
	protected String userpwd;

	/**
	 * The order matters: mApp has to be assigned before mMemoryCache and the cached credentials
	 * can be read through it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mApp == null) {
			mApp = (MainApplication) getActivity().getApplication();
		}
		mContext = getActivity();
		// getActivity() returns null when the fragment is not attached; the static
		// MainActivity.context is used as a fallback so that main can still be set.
		if (mContext == null) {
			mContext = MainActivity.context;
		}
		// The cast throws ClassCastException if the host is not a MainActivity, so this fragment
		// only works inside that activity.
		main = (MainActivity) mContext;

		mMemoryCache = mApp.getMemoryCache();
		
		userNickname = mApp.getCache().getUserNickname();
		useremail = mApp.getCache().getUsername();
		userpwd = mApp.getCache().getPassword();
		// A missing or empty nickname is derived from the email: for "abc@xyz", indexOf("@") is 3
		// and substring(0, 3) gives "abc"; with no "@" the nickname becomes "app".
		if (userNickname == null || userNickname.length() == 0) {
			if (useremail != null && useremail.contains("@"))
				userNickname = useremail.substring(0, useremail.indexOf("@"));
			else {
				userNickname = "app";
			}
		}
		acMger = MainApplication.AccountManager;
		startLogin = StartLogin.getInstance();

	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Reads through mApp on every call, so it needs onCreate to have run.
	 */
	public final MemoryCache getMemoryCache() {
		return mApp.getMemoryCache();
	}

	public void setMainModeAboveNone() {
		main.setTouchModeAboveNone();
	}

	public void setMainModeAboveFull() {
		main.setTouchModeAboveFull();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * accountsList is reassigned on every resume, so a subclass that kept the old list reference
	 * will not see the refreshed accounts.
	 */
	@Override
	public void onResume() {

		
		super.onResume();
		 accountsList = MainApplication.AccountManager.getAccountList();
	}

	public final Cache getCache() {
		return mApp.getCache();
	}

	/**
	 * Returns without starting a login when the account has no model, and also skips accounts
	 * whose model is exactly "B20"; every other model is handed to the shared StartLogin instance.
	 */
	public void onStartLogin(Account ac) {
		String model = ac.getModel();
		if (model == null) {
			return;
		}

		if (!model.equals("B20")) {
			startLogin.onStartLogin(ac);

		}

	}

	/**
	 * Inflates the custom title layout with no parent and installs it at full size, centered.
	 * setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces all other display flags, so the
	 * home icon and the default title stay hidden.
	 */
	protected void setActionTitle() {
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customView = getActivity().getLayoutInflater().inflate(
				R.layout.selnevik_action_bartitle, null);

		getActivity().getActionBar().setCustomView(customView, layout);
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActivity().getActionBar().setDisplayShowCustomEnabled(true);// 显示自定义布局
	}

	public void hideActionTitle() {
		main.hideActionTitle();
	}

	public void showActionTitle() {
		main.showActionTitle();
	}

	/**
	 * Empty hook that a subclass may override, as is showMainBottom below.
	 */
	public void hideMainBottom() {

	}

	public void showMainBottom() {

	}
	
	public void showToggle(){
		main.showToggle();
	}

	@Override
	public void onClick(View v) {

	}
	
	public void setTouchModeAboveNone(){
		main.setTouchModeAboveNone();
	}
	
	/**
	 * Falls back to the static activity context when main is still null, for example if onCreate
	 * has not run yet.
	 */
	public void setTouchModeAboveFull(){
		if(main == null) main = (MainActivity)MainActivity.context;
		main.setTouchModeAboveFull();
	}
	
	public void startDevicesListFragment(){
		main.startDevicesListFragment();
	}
	
	  public void startAw1AuthFragment()
	  {
	    this.main.startAw1AuthFragment();
	  }
	public void onlyShowToggle(){
		main.onlyShowToggle();
	}

	/**
	 * A null uuid or message is dropped silently. Otherwise a SendMessage event is posted with a
	 * 100 ms delay, so the send runs after the caller returns.
	 */
	protected void doSendChat(String uuid, String message) {
		if (uuid != null && message != null) {
			SendMessage sm = new SendMessage(uuid, message);
			EventBusFactory.getInstance().postDelayed(sm, 100);
		}
	}

	/**
	 * Returns early when no view has focus or the focused view has no window token, because
	 * hideSoftInputFromWindow needs that token. HIDE_NOT_ALWAYS leaves a keyboard open if the user
	 * opened it explicitly.
	 */
	public void hideSoftKeyboard() {
	   String service = Context.INPUT_METHOD_SERVICE;
	    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
	            .getSystemService(service);
	    if (getActivity().getCurrentFocus() == null
	    		 || getActivity().getCurrentFocus().getWindowToken() == null) {
	        return;
	    }
	    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
	            InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Applies the same rule onCreate uses: null or no "@" gives "app", otherwise the text before
	 * the first "@".
	 */
	private String nameFromEmail(String email) {
		if (email != null && email.contains("@"))
			return email.substring(0, email.indexOf("@"));
		return "app";
	}

	/**
	 * Template for the device senders below. It picks the nickname, or the email prefix if there
	 * is none, reads the cached device id, looks up seq and model under the id plus a suffix, puts
	 * the fields into a Bundle and sends the JSON for action code 2003 to that id.
	 */
	public void sendSetAW1AddAccessory(int action) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		// The lookup keys are the id with a suffix appended: for an id "abc" the keys are "abcseq"
		// and "abcmodel".
		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		// seq stays 0 when nothing is cached or the cached value is empty. A non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		// Without a cached device id there is no target, so nothing is sent.
		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", usr);
		action_value.putInt("action", action);
		// Stamps the send time in epoch milliseconds.
		action_value.putLong("time", System.currentTimeMillis());

		String json = BcpMessage.buildActionMessageAw1(2003, action_value);

		doSendChat(aw1Gid, json);

	}

	/**
	 * Sends action code 2004. The part id goes into its own Bundle, which BcpMessage places under
	 * the "parts_id" key beside the main fields.
	 */
	public void sendSetAW1DelAccessory(int parts_id) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", usr);
		// The fixed "select" value is sent with every removal.
		action_value.putString("part_remove", "select");
		action_value.putLong("time", System.currentTimeMillis());
		
		
		Bundle parts_id_value = new Bundle();

		parts_id_value.putInt("pid", parts_id);

		String json = BcpMessage.buildActionMessageAw1Array(2004, action_value, "parts_id", parts_id_value);

		doSendChat(aw1Gid, json);

	}

	/**
	 * Sends action code 2005. page and parts_num are always 1, and the bean list, flag and Isadd
	 * are passed to BcpMessage, which builds the "parts_data" content from them.
	 */
	public void sendSetAW1AlterAccessory(List<AccesssoryBean> beanList,
			boolean Isadd, int flag) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", usr);
		action_value.putInt("page", 1);
		action_value.putInt("parts_num", 1);
		action_value.putLong("time", System.currentTimeMillis());

		String json = BcpMessage.buildActionMessageAw1Arrays(
				2005, action_value, beanList, flag,"parts_data",Isadd
				);
		// Logs the full outgoing JSON at error level.
		LOG.e("------sendSetAW1AlterAccessory------"+json);
		doSendChat(aw1Gid, json);

	}

	/**
	 * Asks for one page of the device's "sensor" entries under action code 1004;
	 * sendGetAW1AccessoryControl sends the same request for "remote" entries.
	 */
	public void sendGetAW1AccessorySensor(int page) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", usr);
		action_value.putString("dev_type", "sensor");
		action_value.putInt("page", page);
		action_value.putLong("time", System.currentTimeMillis());

		String json = BcpMessage.buildActionMessageAw1(
				1004, action_value);
		
		doSendChat(aw1Gid, json);

	}

	public void sendGetAW1AccessoryControl(int page) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", usr);
		action_value.putString("dev_type", "remote");
		action_value.putInt("page", page);
		action_value.putLong("time", System.currentTimeMillis());

		String json = BcpMessage.buildActionMessageAw1(
				1004, action_value);

		doSendChat(aw1Gid, json);

	}
	/**
	 * Action code 1008 with only the common fields and a timestamp.
	 */
	public void sendGetAW1Wifi() {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", usr);
		action_value.putLong("time", System.currentTimeMillis());

		String json = BcpMessage.buildActionMessageAw1(
				1008, action_value);

		doSendChat(aw1Gid, json);

	}
	
	
	/**
	 * Nests the ssid and key under "ap_set" and sends them with action code 2002. No time field is
	 * added here.
	 */
	public void sendSetAW1Wifi(String ssid, String passwd) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", usr);
		action_value.putString("usr", useremail);
		action_value.putString("nickname", usr);

		Bundle wifi_value = new Bundle();

		wifi_value.putString("ssid", ssid);
		wifi_value.putString("key", passwd);

		String json = BcpMessage.buildActionMessageAw1(
				2002, action_value, "ap_set",
				wifi_value);

		doSendChat(aw1Gid, json);

	}
	
	/**
	 * This group of senders puts the email in "usr" and the derived name in "nickname". Here the
	 * caller's value is sent as "sos_alarm" under action code 2002.
	 */
	public void sendSetSos(int testmod) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", useremail);
		action_value.putString("nickname", usr);
		action_value.putInt("sos_alarm", testmod);
		action_value.putLong("time", System.currentTimeMillis());

		String json = BcpMessage.buildActionMessageAw1(
				2002, action_value);

		doSendChat(aw1Gid, json);

	}

	/**
	 * Same as sendSetAW1Wifi, except that "auth_mode" is also put in the "ap_set" bundle.
	 */
	public void sendSetAW1WifiOther(String ssid, String auth, String passwd) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", useremail);
		action_value.putString("nickname", usr);

		Bundle wifi_value = new Bundle();

		wifi_value.putString("ssid", ssid);
		wifi_value.putString("auth_mode", auth);
		wifi_value.putString("key", passwd);

		String json = BcpMessage.buildActionMessageAw1(
				2002, action_value, "ap_set",
				wifi_value);

		doSendChat(aw1Gid, json);

	}

	/**
	 * Sends the caller's testmod value under action code 2002 without a timestamp.
	 */
	public void sendSetAW1Testmod(int testmod) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", useremail);
		action_value.putString("nickname", usr);
		action_value.putInt("testmod", testmod);

		String json = BcpMessage.buildActionMessageAw1(
				2002, action_value);

		doSendChat(aw1Gid, json);

	}

	/**
	 * Sends fw_up and fw_url nested under "upgrade" with action code 2002; the top level also
	 * carries "sos_alarm" set to 0.
	 */
	public void sendGetAW1fw_up(int fw_up, String fw_url) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", useremail);
		action_value.putString("nickname", usr);
		action_value.putInt("sos_alarm", 0);
		action_value.putLong("time", System.currentTimeMillis());

		Bundle fw_up_value = new Bundle();

		fw_up_value.putInt("fw_up", fw_up);
		fw_up_value.putString("fw_url",fw_url);

		String json = BcpMessage.buildActionMessageAw1(
				2002, action_value, "upgrade", fw_up_value);

		doSendChat(aw1Gid, json);

	}
	
	/**
	 * Uses the same "upgrade" envelope as sendGetAW1fw_up. fw_up is fixed at 0 and fw_url is fixed
	 * at "http:", and the caller's tz_up and tz_name are added.
	 */
	public void sendGetAW1Action(int tz_up, String tz_name) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", useremail);
		action_value.putString("nickname", usr);
		action_value.putInt("sos_alarm", 0);
		action_value.putLong("time", System.currentTimeMillis());

		Bundle fw_up_value = new Bundle();

		fw_up_value.putInt("fw_up", 0);
		fw_up_value.putString("fw_url","http:");
		fw_up_value.putInt("tz_up", tz_up);
		fw_up_value.putString("tz_name", tz_name);
		
		
		String json = BcpMessage.buildActionMessageAw1(
				2002, action_value, "upgrade", fw_up_value);

		doSendChat(aw1Gid, json);
		
		

	}
	
	/**
	 * Matches sendGetAW1AccessorySensor(1), except that "time" carries the caller's time_zone int
	 * instead of the current milliseconds.
	 */
	public void  sendGetAccesslist(int time_zone) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();
                
		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

				Bundle action_value = new Bundle();

				action_value.putString("model", Model);
				action_value.putInt("seq", seq);
				action_value.putString("uuid", aw1Gid);
				action_value.putString("usr", usr);
				action_value.putString("dev_type", "sensor");
				action_value.putInt("page", 1);
				action_value.putInt("time",time_zone);
				
				String json = BcpMessage.buildActionMessageAw1(
						1004, action_value);

		doSendChat(aw1Gid, json);	

	}
	/**
	 * Sends the tm_fm value under action code 2000; sendSetDeviceDetection below does the same
	 * with rf_cmd.
	 */
	public void sendSetDeviceTimeFormat(int timefm) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", useremail);
		action_value.putString("nickname", usr);
		action_value.putInt("tm_fm", timefm);
		String json = BcpMessage.buildActionMessageAw1(
				2000, action_value);
		doSendChat(aw1Gid, json);

	}
	public void sendSetDeviceDetection(int rf_cmd) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", useremail);
		action_value.putString("nickname", usr);
		action_value.putInt("rf_cmd",rf_cmd);
		String json = BcpMessage.buildActionMessageAw1(
				2000, action_value);

		doSendChat(aw1Gid, json);

	}
	
	/**
	 * Removes every "GMT" from tz_name, so "GMT+08:00" is sent as "+08:00". A null tz_name throws
	 * NullPointerException. Dst goes out as "mode" and tz_up as "time".
	 */
	public void sendSetDevice(String Dst, int tz_up, String tz_name) {

		String usr = mApp.getCache().getUserNickname();

		if (usr == null || usr.length() == 0) {

			usr = nameFromEmail(mApp.getCache().getUsername());

		}

		String aw1Gid = getCache().getAW1Gid();

		String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

		String Model = mApp.getMemoryCache().get(aw1Gid + "model");

		int seq = 0;
		if (seqs != null && !seqs.isEmpty()) {
			seq = Integer.valueOf(seqs);
		}

		if (aw1Gid == null) {

			return;

		}

		Bundle action_value = new Bundle();

		action_value.putString("model", Model);
		action_value.putInt("seq", seq);
		action_value.putString("uuid", aw1Gid);
		action_value.putString("usr", useremail);
		action_value.putString("nickname", usr);
		action_value.putString("mode", Dst);
		action_value.putString("time_zone", tz_name.replaceAll("GMT", ""));
		action_value.putInt("time", tz_up);
		String json = BcpMessage.buildActionMessageAw1(2000,
				action_value);

		doSendChat(aw1Gid, json);

	}
	
		/**
		 * Has the same top-level fields as sendSetDevice minus "mode". The data object and subCmd
		 * go to BcpMessage, which builds the sub-command part of the 2000 message from them.
		 */
		public void sendSet(int tz_up, String tz_name, String subCmd,JSONObject data) {

			String usr = mApp.getCache().getUserNickname();

			if (usr == null || usr.length() == 0) {

				usr = nameFromEmail(mApp.getCache().getUsername());

			}

			String aw1Gid = getCache().getAW1Gid();

			String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

			String Model = mApp.getMemoryCache().get(aw1Gid + "model");

			int seq = 0;
			if (seqs != null && !seqs.isEmpty()) {
				seq = Integer.valueOf(seqs);
			}

			Bundle action_value = new Bundle();

			action_value.putString("model", Model);
			action_value.putInt("seq", seq);
			action_value.putString("uuid", aw1Gid);
			action_value.putString("usr", useremail);
			action_value.putString("nickname", usr);
			action_value.putString("time_zone", tz_name.replaceAll("GMT", ""));
			action_value.putInt("time", tz_up);
			
			String json = BcpMessage.buildActionMessageAw1(2000,
					action_value,data,subCmd);

			doSendChat(aw1Gid, json);

		}
		
		
		/**
		 * Takes seq from the caller rather than from the memory cache, and sends action code 1005
		 * with the history index and action. A null time throws NullPointerException when it is
		 * unboxed for putLong.
		 */
		public void getHistoryInfo(Long time,String action,int aw1his_index,int seq){

			String usr = mApp.getCache().getUserNickname();

			if (usr == null || usr.length() == 0) {

				usr = nameFromEmail(mApp.getCache().getUsername());

			}

			String aw1Gid = getCache().getAW1Gid();
			
			String Model = mApp.getMemoryCache().get(aw1Gid + "model");
			
			Bundle action_value = new Bundle();
			
			action_value.putString("model", Model);
			action_value.putInt("seq", seq);
			action_value.putString("uuid", aw1Gid);
			action_value.putString("usr", usr);
			action_value.putInt("his_index", aw1his_index);
			action_value.putString("action", action);
			action_value.putLong("time",time);
			 String json = BcpMessage.buildActionMessageAw1(1005, action_value);
			 doSendChat(aw1Gid, json);
}
		
		/**
		 * Same as the six-argument overload with his_index fixed at 1. The data and subCmd go to
		 * BcpMessage to build the sub-command part of the 1005 message.
		 */
		public void getCalendarHistoryInfo(Long time, String subCmd, JSONObject data,String action, int seq) {

			String usr = mApp.getCache().getUserNickname();

			if (usr == null || usr.length() == 0) {

				usr = nameFromEmail(mApp.getCache().getUsername());

			}

			String aw1Gid = getCache().getAW1Gid();

			String Model = mApp.getMemoryCache().get(aw1Gid + "model");
			
			Bundle action_value = new Bundle();

			action_value.putString("model", Model);
			action_value.putInt("seq", seq);
			action_value.putString("uuid", aw1Gid);
			action_value.putString("usr", usr);
			action_value.putString("action", action);
			action_value.putLong("time", time);
			action_value.putInt("his_index", 1);
			String json = BcpMessage.buildActionMessageAw1(1005, action_value,data,subCmd);

			doSendChat(aw1Gid, json);

		}

		/**
		 * Lets the caller choose his_index; apart from that it matches the overload above.
		 */
		public void getCalendarHistoryInfo(Long time, String subCmd, JSONObject data,String action, int his_index, int seq) {

			String usr = mApp.getCache().getUserNickname();

			if (usr == null || usr.length() == 0) {

				usr = nameFromEmail(mApp.getCache().getUsername());

			}

			String aw1Gid = getCache().getAW1Gid();

			String Model = mApp.getMemoryCache().get(aw1Gid + "model");

			Bundle action_value = new Bundle();

			action_value.putString("model", Model);
			action_value.putInt("seq", seq);
			action_value.putString("uuid", aw1Gid);
			action_value.putString("usr", usr);
			action_value.putString("action", action);
			action_value.putLong("time", time);
			action_value.putInt("his_index", his_index);
			String json = BcpMessage.buildActionMessageAw1(1005, action_value,data,subCmd);

			doSendChat(aw1Gid, json);

		}

/**
 * Sends the timers array with subCmd under action code 2000. The top-level fields, including the
 * time zone with "GMT" removed, are the same as in sendSet.
 */
public void sendSetTimed(int tz_up, String tz_name, String subCmd,JSONArray timers){

	String usr = mApp.getCache().getUserNickname();

	if (usr == null || usr.length() == 0) {

		usr = nameFromEmail(mApp.getCache().getUsername());

	}

	String aw1Gid = getCache().getAW1Gid();

	String seqs = mApp.getMemoryCache().get(aw1Gid + "seq");

	String Model = mApp.getMemoryCache().get(aw1Gid + "model");

	int seq = 0;
	if (seqs != null && !seqs.isEmpty()) {
		seq = Integer.valueOf(seqs);
	}

	Bundle action_value = new Bundle();

	action_value.putString("model", Model);
	action_value.putInt("seq", seq);
	action_value.putString("uuid", aw1Gid);
	action_value.putString("usr", useremail);
	action_value.putString("nickname", usr);
	action_value.putString("time_zone", tz_name.replaceAll("GMT", ""));
	action_value.putInt("time", tz_up);
	String json = BcpMessage.buildActionMessageAw1(2000,
			action_value,timers,subCmd);

	doSendChat(aw1Gid, json);
	
	
}

/**
 * Sends an HTTPS GET built from the email and gid through SystemUtility's socket factory. A
 * success posts GetDeviceList so that the device list reloads; a failure is ignored.
 */
public void delDevice(String gid, final String email){
	
	String usr = mApp.getCache().getUserNickname();

	if (usr == null || usr.length() == 0) {

		usr = nameFromEmail(mApp.getCache().getUsername());

	}

	String URL = SystemUtility.delteDevice2(email, gid);
	AsyncHttpClient client = new AsyncHttpClient();
	client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
	client.get(URL, new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A success with no body returns without asking for the device list.
			if(responseBody == null) return;
			String result = new String(responseBody);
			
			// The password is read from the cache when the response arrives, not when the request
			// was made.
			String pwd = mApp.getCache().getPassword();
	   		 EventBusFactory.postEvent(new GetDeviceList(getActivity(),email,pwd));
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	
		}
	});

}

/**
 * Requests the add through a URL built from dst, gid, the two fixed arguments and the device
 * details. On success it then sets the share alias; on failure it only logs the response body.
 */
public void addDevice(final String gid, final String cur_name,final String dst,final String supgid,final String device_mode,final String device_mode_version,final String gidVersion){
	
	
		String URL = SystemUtility.addDevice2(dst,gid, "","300", cur_name,device_mode, device_mode_version, gidVersion);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = responseBody == null ? "" : new String(responseBody);
				LOG.e("------onFailure------"+result);
				// The alias call receives supgid as the alias name and dst as the admin; it posts
				// the share-view update once it is done.
				setShareAlias(gid,supgid,dst);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				LOG.e("------onFailure------"+(responseBody == null ? null : new String(responseBody)));
		
			}
		});
	}

/**
 * Returns as soon as the request is queued; the event posts happen later on the client's callback.
 */
public void setShareAlias(final String gid, final String name, String admin) {

	// The share views reload once the alias request is done, so that they read the share with
	// its alias; a failure is not reported.
	String URL = SystemUtility.setShareAlias2(admin, gid, name);
	AsyncHttpClient client = new AsyncHttpClient();
	client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
	client.get(URL, new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			EventBusFactory.getInstance().post(new ViewUpdateShareDevice());
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			EventBusFactory.getInstance().post(new ViewUpdateShareDevice());
		}
	});
}
}
