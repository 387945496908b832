/*
 * Binds each scan entry in wifiList to a row, choosing the signal icon by rssi band and the lock
 * by auth mode. setData swaps the list without notifying the list view.
 */
package com.selnevik.ip116.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.ip116.IP116sSSIDInfoSeri;

import java.util.List;

/**
 * Rows of the camera's Wi-Fi scan: name, signal bars from the rssi (dBm) and a lock unless the
 * network is open.
 */
public class IP116sWifiAdapter extends BaseAdapter {

	private List<IP116sSSIDInfoSeri> wifiList;
	private Context context;

	public IP116sWifiAdapter(Context context, List<IP116sSSIDInfoSeri> list) {
		this.context = context;
		this.wifiList = list;
	}

	public void setData(List<IP116sSSIDInfoSeri> list) {
		this.wifiList = list;
	}

	public int getCount() {
		return wifiList.size();
	}

	public Object getItem(int position) {
		return wifiList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.aw1_item_wifi_list, parent, false);
		}
		IP116sSSIDInfoSeri wifi = wifiList.get(position);
		((TextView) convertView.findViewById(R.id.text_wifi_name)).setText(wifi.getWifiSsid());
		// "Others" (no auth mode) shows neither bars nor lock; open networks show no lock.
		String auth = wifi.getWifiAuthMode();
		int signal = wifi.getWifiSingnal();
		ImageView signalImage = (ImageView) convertView.findViewById(R.id.image_wifi_signal);
		// Three bands: -55 dBm and stronger shows wifi01, -56 to -70 shows wifi02, and anything
		// weaker shows wifi03. For example, -62 fails the first test and passes the second, so it
		// gets wifi02.
		signalImage.setBackgroundResource(signal >= -55 ? R.drawable.aw1c_wifi01
				: signal >= -70 ? R.drawable.aw1c_wifi02 : R.drawable.aw1c_wifi03);
		// INVISIBLE keeps the icon's space in the row, while the lock below uses GONE.
		signalImage.setVisibility(TextUtils.isEmpty(auth) ? View.INVISIBLE : View.VISIBLE);
		// isEmpty is tested first, so a null auth mode never reaches equalsIgnoreCase; "open" and
		// "Open" count as OPEN too.
		boolean open = TextUtils.isEmpty(auth) || auth.equalsIgnoreCase("OPEN");
		convertView.findViewById(R.id.image_wifi_lock).setVisibility(open ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
