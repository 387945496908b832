/*
 * Reads the alarm and its day from the arguments, binds the native player's GL view to the cached
 * camera, and asks the native agent to play from rec_time to rec_time + rec_offset. While
 * registered on the event bus, it hides the progress bar on each PlayerPTSEvent and shows the
 * position. onDestroyView stops the player and clears time_tv so that later events are dropped,
 * and onDestroy unregisters.
 */
package com.selnevik.ip116.fragment;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.database.IP116sAlarm;
import com.base.event.PlayerPTSEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.utils.MyUtil;

/**
 * Plays the clip of one alarm from the camera's SD card over the P2P session the activity holds:
 * from the alarm's rec_time for rec_offset seconds. The position below the picture counts from
 * the alarm.
 */
public class IP116sAlarmPlaybackFragment extends IP116sSettingBaseFragment {

	private IP116sAlarm alarm;
	private String alarmDay;
	private View view;
	private TextView time_tv;

	/** The system makes the fragment again with this one when it restores it; the arguments stay. */
	public IP116sAlarmPlaybackFragment() {
	}

	public IP116sAlarmPlaybackFragment(IP116sAlarm alarm, String alarmDay) {
		Bundle args = new Bundle();
		args.putSerializable("alarm", alarm);
		args.putString("alarmDay", alarmDay);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alarm = (IP116sAlarm) getArguments().getSerializable("alarm");
		alarmDay = getArguments().getString("alarmDay");
		// Registered here and unregistered in onDestroy, so events can still arrive between
		// onDestroyView and onDestroy; the null check on time_tv drops them.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_alarm_playback, null);
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.ip116s_title_center_tv))
				.setText(alarmDay + " " + alarm.getAlarmTime());
		time_tv = (TextView) view.findViewById(R.id.ip116s_playback_time_tv);

		String deviceId = getCache().getIP116DeviceId();
		NativeAgent.getInstance().initOneABView(deviceId, (GLSurfaceView) view.findViewById(R.id.ip116s_playback_gl));
		String createSocket = "00s/01/x/300/" + deviceId + "/post/111";
		// The end is rec_time + rec_offset: an alarm with rec_time 1000 and rec_offset 30 plays
		// from 1000 to 1030.
		NativeAgent.getInstance().startPlayBack(createSocket, 0, alarm.getRecTime(),
				alarm.getRecTime() + alarm.getRecOffset());
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ip116s_title_left_imgb) {
			onBack();
		}
	}

	public void onEventMainThread(PlayerPTSEvent event) {
		if (time_tv == null) {
			return;
		}
		view.findViewById(R.id.ip116s_playback_pbar).setVisibility(View.GONE);
		// Shows playtime minus rec_time: a playtime of 1012 for an alarm with rec_time 1000 shows
		// 12, formatted by num2time.
		time_tv.setText(MyUtil.num2time(event.getPlaytime() - alarm.getRecTime()));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		time_tv = null;
		NativeAgent.getInstance().stopPlayer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
