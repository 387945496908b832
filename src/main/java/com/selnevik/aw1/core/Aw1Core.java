package com.selnevik.aw1.core;

import com.selnevik.aw1.Util.Aw1Constant;
import com.selnevik.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the messages of the AP-mode set-up; each is one JSON object, sent as it is by Aw1Net.
 */
public class Aw1Core {

	private static final Aw1Core instance = new Aw1Core();

	public static Aw1Core getInstance() {
		return instance;
	}

	/**
	 * {"cmd":1010,"seq":1}: the hub answers {"cmd":1010,"uid":..,"ap_ssid":[{"ssid","rssi","authmode"}]}
	 */
	public String getUidSsid(int cmd, int seq) {
		JSONObject js = new JSONObject();
		try {
			js.put("cmd", cmd);
			js.put("seq", seq);
		} catch (JSONException e) {
			Log.e("Aw1Core", "getUidSsid " + e);
		}
		return js.toString();
	}

	/**
	 * {"cmd":2007,"seq":1,"usr":email,"time":seconds}: the hub answers {"cmd":2007,"passwd":..}
	 */
	public String configurePasswdFetch(String email, long time) {
		JSONObject js = new JSONObject();
		try {
			js.put("cmd", Aw1Constant.PASSWD_CMD);
			js.put("seq", Aw1Constant.SEQ);
			js.put("usr", email);
			js.put("time", time);
		} catch (JSONException e) {
			Log.e("Aw1Core", "configurePasswdFetch " + e);
		}
		return js.toString();
	}

	/**
	 * {"cmd":2001,"seq":1,"dev_usr","dev_pwd","ssid","key"[,"auth_mode"],"usr","tz_name"}: the home
	 * network, its password and (for a network typed in by hand) its security, the account and the
	 * phone's time zone id. The hub then leaves AP mode; it sends no reply.
	 */
	public String configureDevice(int cmd, int seq, String devUser, String devPw, String ssid,
			String pwd, String security, String email, String tzId) {
		JSONObject js = new JSONObject();
		try {
			js.put("cmd", cmd);
			js.put("seq", seq);
			js.put("dev_usr", devUser);
			js.put("dev_pwd", devPw);
			js.put("ssid", ssid);
			js.put("key", pwd == null ? "" : pwd);
			if (security != null) {
				js.put("auth_mode", security);
			}
			js.put("usr", email);
			js.put("tz_name", tzId);
		} catch (JSONException e) {
			Log.e("Aw1Core", "configureDevice " + e);
		}
		return js.toString();
	}
}
