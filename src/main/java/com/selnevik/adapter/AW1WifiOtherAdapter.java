package com.selnevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chuango.ox.R;

import java.util.List;

/**
 * Rows of plain names (the Wi-Fi security choices) in the Wi-Fi list's row, without its signal and
 * lock icons. The caller's list is kept itself.
 */
public class AW1WifiOtherAdapter extends BaseAdapter {

	private List<String> names;
	private Context context;

	public AW1WifiOtherAdapter(Context context, List<String> list) {
		this.context = context;
		this.names = list;
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.aw1_item_wifi_list, parent, false);
			convertView.findViewById(R.id.image_wifi_signal).setVisibility(View.GONE);
			convertView.findViewById(R.id.image_wifi_lock).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.text_wifi_name)).setText(names.get(position));
		return convertView;
	}
}
