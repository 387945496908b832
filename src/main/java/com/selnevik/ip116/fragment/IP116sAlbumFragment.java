package com.selnevik.ip116.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chuango.ox.R;

/**
 * The camera's album: its own title bar (back, the album name with its count, "select all" and
 * the edit button, which the album's list drives through these static fields) over the video
 * list. The argument under the key "" is the album type (5 videos, 6 pictures); the list shows
 * the recordings.
 */
public class IP116sAlbumFragment extends IP116sSettingBaseFragment {

	public static TextView actionRightText;
	public static ImageButton actionRight_imgb;
	public static ImageButton actionBack_imgb;
	public static TextView album_videos;
	public static int index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ip116s_frag_album, null);
		hideActionTitle();
		index = getArguments() == null ? 5 : getArguments().getInt("", 5);
		actionBack_imgb = (ImageButton) view.findViewById(R.id.ip116s_album_back_imgb);
		album_videos = (TextView) view.findViewById(R.id.ip116s_album_videos_tv);
		actionRightText = (TextView) view.findViewById(R.id.ip116s_album_right_tv);
		actionRight_imgb = (ImageButton) view.findViewById(R.id.ip116s_album_right_imgb);
		actionBack_imgb.setOnClickListener(this);
		album_videos.setOnClickListener(this);
		actionRightText.setOnClickListener(this);
		actionRight_imgb.setOnClickListener(this);
		// The list survives while this screen is on the back stack; only its view is made again.
		if (getChildFragmentManager().findFragmentById(R.id.ip116s_album_frame) == null) {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.ip116s_album_frame, new IP116sAlbumVideosFragment()).commit();
		}
		return view;
	}

	private IP116sAlbumVideosFragment videos() {
		return (IP116sAlbumVideosFragment) getChildFragmentManager().findFragmentById(R.id.ip116s_album_frame);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_album_back_imgb:
			videos().ActionBack();
			break;
		case R.id.ip116s_album_videos_tv:
			videos().ActionCenterName();
			break;
		case R.id.ip116s_album_right_tv:
			videos().ActionRightText();
			break;
		case R.id.ip116s_album_right_imgb:
			videos().ActionRightImage();
			break;
		default:
			break;
		}
	}

	/** The back key acts as the title's back button: it leaves edit mode first. */
	@Override
	public boolean onBack() {
		videos().ActionBack();
		return true;
	}
}
