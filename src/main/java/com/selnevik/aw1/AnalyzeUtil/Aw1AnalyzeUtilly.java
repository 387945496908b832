/*
 * Static helpers read fields from JSON replies and copy them into plain objects. Each helper
 * catches JSONException and falls back to a default, so callers never see a parse failure. The
 * access point parser fills the object passed in, stores the device uid in preferences through
 * Aw1Utility, and only then returns.
 */
package com.selnevik.aw1.AnalyzeUtil;

import com.selnevik.aw1.Util.Aw1Utility;
import com.selnevik.aw1.object.Aw1GetdeviceUIDSeri;
import com.selnevik.aw1.object.Aw1SSIDInfoSeri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aw1AnalyzeUtilly {

	/**
	 * Returns 0 when "cmd" is missing or not an integer.
	 */
	public static int getreturn_cmd(JSONObject recv_data){
		int status = 0;
		try {
			status = recv_data.getInt("cmd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	/**
	 * Defaults to 1, not 0, when "offline" is absent.
	 */
	public static int getreturn_offline(JSONObject recv_data){
		int status = 1;
		try {
			status = recv_data.getInt("offline");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	

	/**
	 * Fields are set in order, so a failure partway keeps uid and cmd already set but attaches no
	 * SSID list and saves no uid.
	 */
	public static void getAp_return(Aw1GetdeviceUIDSeri serverobj,JSONObject recv_data){
        List<Aw1SSIDInfoSeri> SsidInfo_List = new ArrayList<Aw1SSIDInfoSeri>();
		try {
			serverobj.set_uid(recv_data.getString("uid"));
			serverobj.set_cmd(recv_data.getInt("cmd"));
			JSONArray Ap_m = recv_data.getJSONArray("ap_ssid");
			int length = Ap_m.length();
			for (int i=0; i<length; i++) {
			// Each element is cast to JSONObject, and every row needs ssid, rssi and authmode or
			// the whole parse stops.
			JSONObject personObject = (JSONObject) Ap_m.opt(i);
			Aw1SSIDInfoSeri SsidInfoSeri = new Aw1SSIDInfoSeri();
			
			SsidInfoSeri.setSsidName(personObject.getString("ssid"));
			SsidInfoSeri.setSsidSignal(personObject.getInt("rssi"));
			SsidInfoSeri.setAuthMode(personObject.getInt("authmode"));
			SsidInfo_List.add(SsidInfoSeri);
			}
			serverobj.setSsid_Info(SsidInfo_List);
			Aw1Utility.saveuid(recv_data.getString("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
	
	/**
	 * Returns null when "passwd" is missing.
	 */
	public static String getPasswd_return(JSONObject recv_data){
		String passwd = null;
		try {
			passwd = recv_data.getString("passwd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return passwd;
	}
}
