/*
 * Connects the live view to the native agent: onCreateView binds the GL view to the cached camera,
 * and event-bus messages drive the state. MediaMsgEvent 11 sets connected and starts the player
 * when the screen is resumed; MediaMsgEvent 10 sets isPlay and shows the controls, which snapshot,
 * record and talk require. P2PstatusEvent and PlayerEvent update the offline picture and the
 * buffering bar. onPause stops any recording and the player, and onStop clears connected unless
 * the fragment is being removed, so onResume replays only a session that is still up.
 */
package com.selnevik.ip116.fragment;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.MediaMsgEvent;
import com.base.event.P2PstatusEvent;
import com.base.event.PlayerEvent;
import com.base.event.UpdateTimeEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.MyUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera's first screen: its live video over the P2P session the activity opens (played
 * once the session is up, muted at first), with sound on and off, hold to talk, snapshots and
 * recordings (a thumbnail and an mp4, for the album), and the rows that open the album, the
 * alerts, the push settings and the time settings.
 */
public class IP116sLiveVideoFragment extends IP116sSettingBaseFragment implements View.OnTouchListener {

	private View view;
	private String deviceId;
	/** The activity's P2P session with the camera is up; it ends when the activity stops. */
	private boolean connected = false;
	/**
	 * Set by MediaMsgEvent 10 and cleared in onPause; it gates snapshot, starting a recording, and
	 * talk.
	 */
	private boolean isPlay = false;
	/**
	 * Starts true because play mutes the audio each time it starts the player.
	 */
	private boolean isMute = true;
	private boolean isRecord = false;
	/**
	 * Seconds counted by recordTimer since the recording started.
	 */
	private int recordNum;
	private Handler handler = new Handler();
	private ImageView play_imgv, audio_imgv, mic_imgv, record_imgv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceId = getCache().getIP116DeviceId();
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_live_video, null);
		setActionTitle();
		ImageButton actionLeft = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionLeft.setImageResource(R.drawable.ip116_btn_main);
		actionLeft.setOnClickListener(this);
		// With no account or no nick name, the title shows the device id.
		Account account = acMger.getAccount(deviceId);
		((TextView) getActivity().findViewById(R.id.ip116s_title_center_tv))
				.setText(account != null && account.getNickName() != null ? account.getNickName() : deviceId);

		NativeAgent.getInstance().initOneABView(deviceId, (GLSurfaceView) view.findViewById(R.id.aw1_main_glsurface_gl));
		play_imgv = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
		audio_imgv = (ImageView) view.findViewById(R.id.ip116s_video_audio_imgv);
		mic_imgv = (ImageView) view.findViewById(R.id.ip116s_video_mic_imgv);
		record_imgv = (ImageView) view.findViewById(R.id.ip116s_video_record_imgv);
		int[] clickable = {R.id.aw1_video_play_imgb, R.id.ip116s_video_audio_imgv, R.id.ip116s_video_snapshot_imgv,
				R.id.ip116s_video_record_imgv, R.id.ip116s_live_album_tv, R.id.ip116s_live_alerts_tv,
				R.id.ip116s_live_push_tv, R.id.ip116s_live_time_tv};
		for (int id : clickable) {
			view.findViewById(id).setOnClickListener(this);
		}
		mic_imgv.setOnTouchListener(this);
		// A new view has no picture yet, so isPlay waits for MediaMsgEvent 10.
		isPlay = false;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The auth screen replaces this one, so playback is not started.
		if (outOfPeriod()) {
			return;
		}
		// Back from another camera screen the session is still up; after a stop it comes back
		// with MediaMsgEvent 11.
		if (connected) {
			play();
		}
	}

	private void play() {
		NativeAgent.getInstance().startPlayer();
		// 1 mutes, so every start begins silent and the sound button shows the muted icon to
		// match.
		NativeAgent.getInstance().setAudioMute(1);
		isMute = true;
		audio_imgv.setImageResource(R.drawable.w020_h_sound01);
		play_imgv.setVisibility(View.GONE);
		view.findViewById(R.id.aw1_video_buffing_pBar).setVisibility(View.VISIBLE);
	}

	public void onEventMainThread(MediaMsgEvent event) {
		// Events for other cameras, and events arriving after onDestroyView cleared view, are
		// dropped.
		if (!deviceId.equals(event.getMsg()) || view == null) {
			return;
		}
		if (event.getCode() == 11) {
			connected = true;
			// When the screen is not resumed, the player waits: onResume sees connected and calls
			// play then.
			if (isResumed()) {
				play();
			}
		} else if (event.getCode() == 10) {
			isPlay = true;
			view.findViewById(R.id.aw1_video_buffing_pBar).setVisibility(View.GONE);
			view.findViewById(R.id.ip116s_video_page_llt).setVisibility(View.VISIBLE);
		}
	}

	public void onEventMainThread(UpdateTimeEvent event) {
		if (isResumed()) {
			// The result is not needed here; outOfPeriod switches to the auth screen itself when
			// the period has ended.
			outOfPeriod();
		}
	}

	/** A shared camera (auth 2) outside its allowed period shows the auth screen instead. */
	private boolean outOfPeriod() {
		Account account = acMger.getAccount(deviceId);
		// Only a shared camera (auth 2) can be held back; a true result from myChecAuthDate or the
		// isIP116Auth flag lets it through.
		if (account == null || account.getAuth() != 2 || DateUtils.myChecAuthDate(account)
				|| MainApplication.isIP116Auth) {
			return false;
		}
		((IP116sMainActivity) getActivity()).startFragment(IP116sMainActivity.ID_IP116_AUTH);
		return true;
	}

	/** The camera could not be reached (21): the offline picture, and a tap to try again. */
	public void onEventMainThread(P2PstatusEvent event) {
		if (event.getStatus() == 21 && view != null) {
			view.findViewById(R.id.aw1_video_buffing_pBar).setVisibility(View.GONE);
			play_imgv.setImageResource(R.drawable.ip116_offline_pic);
			play_imgv.setVisibility(View.VISIBLE);
		}
	}

	/** 1 buffering, 0 playing. */
	public void onEventMainThread(PlayerEvent event) {
		// Values above 1 leave the bar as it is.
		if (view != null && event.getBuffering() <= 1) {
			view.findViewById(R.id.aw1_video_buffing_pBar)
					.setVisibility(event.getBuffering() == 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			IP116Finish();
			break;
		case R.id.aw1_video_play_imgb:
			// If already connected, the player restarts directly; otherwise onConnect opens the
			// session and MediaMsgEvent 11 later starts play.
			if (connected) {
				play();
			} else {
				NativeAgent.getInstance().onConnect(deviceId);
			}
			break;
		case R.id.ip116s_video_audio_imgv:
			isMute = !isMute;
			NativeAgent.getInstance().setAudioMute(isMute ? 1 : 0);
			audio_imgv.setImageResource(isMute ? R.drawable.w020_h_sound01 : R.drawable.w020_h_sound02);
			break;
		case R.id.ip116s_video_snapshot_imgv:
			if (isPlay) {
				// Snapshots go to the camera's snapshot folder, named PIC_FILE_NAME plus the
				// yyyyMMdd_HHmmss time.
				NativeAgent.getInstance().snapshot(SystemUtility.getIP116sSnapshotPath(deviceId),
						SystemUtility.PIC_FILE_NAME + now() + ".png");
			}
			break;
		case R.id.ip116s_video_record_imgv:
			record();
			break;
		// 5 is the album type the album screen reads as videos.
		case R.id.ip116s_live_album_tv:
			((IP116sMainActivity) getActivity()).startFragment(IP116sMainActivity.ID_IP116_ALBUM, 5);
			break;
		case R.id.ip116s_live_alerts_tv:
			open(new IP116sNotificationFragment());
			break;
		case R.id.ip116s_live_push_tv:
			open(new IP116sPushMessFragment());
			break;
		case R.id.ip116s_live_time_tv:
			open(new IP116sDeviceTimeFragment());
			break;
		default:
			break;
		}
	}

	private void open(Fragment fragment) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		// On the back stack this screen is removed but not destroyed, so its onStop keeps
		// connected and onResume replays when the user comes back.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private static String now() {
		// Locale.US keeps the digits ASCII, so names sort by time, as AlbumRecord's compareTo on
		// the file name expects.
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	/** The camera's speaker takes the phone's microphone while the button is held. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isPlay) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mic_imgv.setImageResource(R.drawable.w020_h_mic02);
			// The camera's sound is muted while talking and set back to the isMute choice on
			// release.
			NativeAgent.getInstance().setAudioMute(1);
			NativeAgent.getInstance().startAudioIn();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mic_imgv.setImageResource(R.drawable.w020_h_mic01);
			NativeAgent.getInstance().stopAudioIn();
			NativeAgent.getInstance().setAudioMute(isMute ? 1 : 0);
		}
		// Returning true keeps the following move and up events coming to this listener.
		return true;
	}

	/**
	 * A recording is VIDEO_FILE_NAME + date + ".mp4" with a thumbnail of the same name in ".png",
	 * both in the camera's record folder, where the album finds them.
	 */
	private void record() {
		// A stop goes through even when nothing is playing; only a start needs a picture.
		if (!isRecord && !isPlay) {
			return;
		}
		TextView rectiming_tv = (TextView) view.findViewById(R.id.aw1_video_rectiming_tv);
		if (!isRecord) {
			String path = SystemUtility.getIP116sRecordPath(deviceId);
			String name = SystemUtility.VIDEO_FILE_NAME + now();
			// Thumbnail and mp4 share one name, so the album derives the mp4 path from the png.
			NativeAgent.getInstance().snapshot(path, name + ".png");
			NativeAgent.getInstance().startSave(path, name + ".mp4");
			recordNum = 0;
			rectiming_tv.setText(MyUtil.num2time(0));
			// recordTimer reschedules itself each second until removeCallbacks in the stop branch.
			handler.postDelayed(recordTimer, 1000);
		} else {
			NativeAgent.getInstance().stopSave();
			handler.removeCallbacks(recordTimer);
		}
		isRecord = !isRecord;
		record_imgv.setImageResource(isRecord ? R.drawable.w020_h_video02 : R.drawable.w020_h_video01);
		view.findViewById(R.id.aw1_video_rec_rlt).setVisibility(isRecord ? View.VISIBLE : View.GONE);
	}

	private Runnable recordTimer = new Runnable() {
		@Override
		public void run() {
			((TextView) view.findViewById(R.id.aw1_video_rectiming_tv)).setText(MyUtil.num2time(++recordNum));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		if (isRecord) {
			// Stopping here ends the save and the timer before the player stops.
			record();
		}
		NativeAgent.getInstance().stopPlayer();
		isPlay = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Replaced by another camera screen the session stays; otherwise the activity ends it.
		if (!isRemoving()) {
			// onResume then does not replay; play comes back with MediaMsgEvent 11 once the
			// session returns.
			connected = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The event handlers test view against null to drop late events.
		view = null;
	}

	/** Back leaves the camera. */
	@Override
	public boolean onBack() {
		IP116Finish();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
