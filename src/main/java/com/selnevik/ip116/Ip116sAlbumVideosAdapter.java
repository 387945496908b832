/*
 * Fills a grid with the recordings in filesArray and keeps the selection as position strings in
 * mSelectedImage. The constructor swaps the static list for the caller's and empties the
 * selection. showCheckbox and hideCheckbox switch a tap between opening a recording and toggling
 * it. getView reads both static fields each time it binds a cell, so the fragment's share and
 * delete see the same selection the grid shows.
 */
package com.selnevik.ip116;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.ip116.bean.AlbumRecord;
import com.selnevik.ip116.fragment.IP116sAlbumVideosFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the album's recordings, three square thumbnails a row. A tap opens the recording, or,
 * while the check boxes show, selects it. The selection (positions as strings) and the list are
 * static, for the album's share and delete.
 */
public class Ip116sAlbumVideosAdapter extends BaseAdapter {

	/**
	 * Positions are stored as strings, so contains and remove compare by value: remove("3") drops
	 * the entry for cell 3, not the element at index 3 of the list.
	 */
	public static List<String> mSelectedImage = new ArrayList<String>();
	public static ArrayList<AlbumRecord> filesArray = new ArrayList<AlbumRecord>();

	private IP116sAlbumVideosFragment fragment;
	private Activity activity;
	private int itemWidth;
	private boolean showCheck = false;

	public Ip116sAlbumVideosAdapter(IP116sAlbumVideosFragment fragment, ArrayList<AlbumRecord> list,
			Activity activity, int screenWidth) {
		this.fragment = fragment;
		this.activity = activity;
		// Integer division gives the cell size: a 1080-pixel screen gives 360-pixel cells, and a
		// 1081-pixel screen still gives 360.
		this.itemWidth = screenWidth / 3;
		filesArray = list;
		mSelectedImage.clear();
	}

	public void showCheckbox() {
		showCheck = true;
		notifyDataSetChanged();
	}

	public void hideCheckbox() {
		showCheck = false;
		mSelectedImage.clear();
		notifyDataSetChanged();
	}

	public void selectAll() {
		mSelectedImage.clear();
		for (int i = 0; i < filesArray.size(); i++) {
			mSelectedImage.add("" + i);
		}
	}

	public void delectAll() {
		mSelectedImage.clear();
	}

	@Override
	public int getCount() {
		return filesArray.size();
	}

	@Override
	public Object getItem(int position) {
		return filesArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.ip116s_item_album_video, parent, false);
			// Set only on a freshly inflated cell; a recycled cell keeps the square size it got
			// here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		AlbumRecord record = filesArray.get(position);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.ip116s_album_item_imgv);
		thumb.setImageBitmap(BitmapFactory.decodeFile(record.getFilePath()));
		((TextView) convertView.findViewById(R.id.ip116s_album_item_tv)).setText(record.getDay() + " " + record.getTime());
		CheckBox check = (CheckBox) convertView.findViewById(R.id.ip116s_album_item_cb);
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		check.setChecked(mSelectedImage.contains("" + position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showCheck) {
					fragment.imageBrower(position, filesArray);
					return;
				}
				// remove returns false when the position was not selected, so one tap adds it and
				// the next tap takes it out.
				if (!mSelectedImage.remove("" + position)) {
					mSelectedImage.add("" + position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
