/*
 * Binds a list of Wi-Fi scan entries to list rows that each show the network name, a
 * signal-strength image and a lock icon. The adapter keeps the list reference it is given rather
 * than a copy, so it always reads the caller's current contents. getView inflates a row only when
 * no recycled view is offered, and caches the row's three child views in a ViewHolder stored as
 * the view's tag. A reused row skips the findViewById lookups by reading that tag.
 */
package com.selnevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.aw1.object.Aw1SSIDInfoSeri;

import java.util.ArrayList;
import java.util.List;

public class AW1WifiAdapter extends BaseAdapter {

	/**
	 * The initial empty list is always replaced by the constructor's argument, so a null list
	 * passed in makes getCount throw a NullPointerException.
	 */
	private List<Aw1SSIDInfoSeri> wifiList = new ArrayList<Aw1SSIDInfoSeri>();
	private Context context;

	public AW1WifiAdapter(Context context, List<Aw1SSIDInfoSeri> list) {
		this.context = context;
		this.wifiList = list;
	}

	public int getCount() {
		return wifiList.size();
	}

	
	public Object getItem(int position) {
		return wifiList.get(position);
	}

	
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when entries are inserted or removed.
		return position;
	}

	/**
	 * Both the signal image and the lock visibility are set on every call, because a recycled row
	 * still carries the values of the entry it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.aw1_item_wifi_list, parent, false);
			TextView textname = (TextView) convertView.findViewById(R.id.text_wifi_name);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image_wifi_signal);
			ImageView imagelock = (ImageView) convertView
					.findViewById(R.id.image_wifi_lock);
			holder = new ViewHolder(textname,imageView,imagelock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
			Aw1SSIDInfoSeri  wifiobj = wifiList.get(position);
			
			String name = wifiobj.getSsidName();
			int lockstatues = wifiobj.getAuthMode();
			int signal = wifiobj.getSsidSignal();			
			holder.getNameText().setText(name);
			
			// The checks are not exclusive, and a later match overwrites an earlier one. For
			// example, 100 ends at wifi02 and 200 ends at wifi01. A value of 0 or less shows
			// the weakest image, as a new row does, so a reused row does not keep its old one.
			holder.getSignalImage().setBackgroundResource(R.drawable.aw1c_wifi03);
			if(signal>0)
				holder.getSignalImage().setBackgroundResource(R.drawable.aw1c_wifi03);
			if(signal>85)
				holder.getSignalImage().setBackgroundResource(R.drawable.aw1c_wifi02);
			if(signal>170)	
				holder.getSignalImage().setBackgroundResource(R.drawable.aw1c_wifi01);
			
		// An auth mode of 0 hides the lock icon and any other value shows it, so every secured
		// mode shares one icon.
		if(lockstatues == 0){
			holder.getLockImage().setVisibility(View.GONE);
		}else{
			holder.getLockImage().setVisibility(View.VISIBLE);
		}
		return convertView;

	}

	/**
	 * Inner holder for one row's child views, created once per inflated row and attached to it
	 * with setTag.
	 */
	class ViewHolder {
		 TextView nameText; 
		 ImageView signalImage;
		 ImageView lockImage;
		public ViewHolder(TextView nameText, ImageView signalImage,
				ImageView lockImage) {
			super();
			this.nameText = nameText;
			this.signalImage = signalImage;
			this.lockImage = lockImage;
		}
		public TextView getNameText() {
			return nameText;
		}
		public void setNameText(TextView nameText) {
			this.nameText = nameText;
		}
		public ImageView getSignalImage() {
			return signalImage;
		}
		public void setSignalImage(ImageView signalImage) {
			this.signalImage = signalImage;
		}
		public ImageView getLockImage() {
			return lockImage;
		}
		public void setLockImage(ImageView lockImage) {
			this.lockImage = lockImage;
		}

	}
}
