/*
 * Reads the record list, position and count from the arguments in onCreateView, writes the title
 * from the chosen record and starts a VideoView on the mp4 path derived from its thumbnail.
 * onPause stops playback and sets playbackStopped. onResume restarts only when that flag is set,
 * so the first resume after onCreateView leaves the already started video alone.
 */
package com.selnevik.ip116.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.chuango.ox.R;
import com.selnevik.ip116.bean.AlbumRecord;

import java.util.ArrayList;

/**
 * Plays one recording of the album: the mp4 beside the thumbnail the album lists. The title
 * shows its day and time and its place in the album.
 */
public class IP116sAlbumVideoPlayFragment extends IP116sSettingBaseFragment {

	private ArrayList<AlbumRecord> records;
	private int position;
	private int size;
	private VideoView videoView;
	private boolean playbackStopped;

	/** The system makes the fragment again with this one when it restores it; the arguments stay. */
	public IP116sAlbumVideoPlayFragment() {
	}

	public IP116sAlbumVideoPlayFragment(ArrayList<AlbumRecord> records, int position, int size) {
		Bundle args = new Bundle();
		args.putSerializable("records", records);
		args.putInt("position", position);
		args.putInt("size", size);
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		records = (ArrayList<AlbumRecord>) getArguments().getSerializable("records");
		position = getArguments().getInt("position");
		size = getArguments().getInt("size");
		View view = inflater.inflate(R.layout.ip116s_frag_album_video_play, null);
		AlbumRecord record = records.get(position);
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		// position is zero-based, so the first record shows as (1/size); size is the caller's
		// count, shown as given.
		title.setText(record.getDay() + " " + record.getTime() + " (" + (position + 1) + "/" + size + ")");

		String png = record.getFilePath();
		videoView = (VideoView) view.findViewById(R.id.ip116s_album_video_vv);
		// Cuts the last three characters and appends "mp4", so the path must end in a three-letter
		// extension such as png: /a/b.png becomes /a/b.mp4.
		videoView.setVideoPath(png.substring(0, png.length() - 3) + "mp4");
		videoView.start();
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ip116s_title_left_imgb) {
			onBack();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.stopPlayback();
		playbackStopped = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (playbackStopped) {
			playbackStopped = false;
			// stopPlayback released the player, so resume reopens the same path before start plays
			// it again.
			videoView.resume();
			videoView.start();
		}
	}
}
