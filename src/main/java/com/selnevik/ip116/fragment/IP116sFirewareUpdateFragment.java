/*
 * Shows firmware update progress for the current IP116 device on a round progress bar and keeps
 * the screen on until the fragment is destroyed. A Handler runs two self-reposting tasks: one
 * pulses a reminder image, the other advances the bar, which climbs on its own to 60 and then
 * moves only once the download is reported complete. Device responses from the event bus read
 * download state from the memory cache into indexMax and isInstall, which gate that second stage.
 * At 100 a success dialog appears, and its OK button requests a fresh device list and leaves the
 * screen.
 */
package com.selnevik.ip116.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.GetDeviceList;
import com.base.event.ResponseMessageIP116Event;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.MainApplication;
import com.selnevik.custom.view.RoundProgressBar;

/**
 * 固件更新
 * 
 */
public class IP116sFirewareUpdateFragment extends IP116sSettingBaseFragment implements OnClickListener {

	private ImageView mImageView;
	private RoundProgressBar roundProgressBar;
	private TextView insta_tv;
	/**
	 * Guards the success dialog so it is requested once. Set when the view is created or the
	 * fragment resumes before the dialog exists; cleared after finishing or when the fragment stops.
	 */
	private boolean isCheck = false;
	/**
	 * Latches true once a 100 percent download is seen, after which later percentage values are
	 * ignored.
	 */
	private boolean isInstall = false;
	private int progress = 0;
	private FragmentManager ftm;
	private View view;
	private String deviceId;
	private String mdownloading;
	private String inprogress;
	private String minstalling;
	/**
	 * Last download percentage read from the cache; the bar passes 60 only while this equals 100.
	 */
	private int indexMax = 0;
	/**
	 * Message code that tells handler to show the success dialog.
	 */
	private static final int LEARN_Finish = 6;
	private Dialog build;
	private ImageButton actionBack;
	private TextView actionCenterTitleName;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBusFactory.getInstance().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Keeps the display awake for the whole update; onDestroy clears the flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		view = inflater.inflate(R.layout.aw1_fragment_update_progress, null);
		ftm = getActivity().getSupportFragmentManager();
		mdownloading = getResources().getString(R.string.ip116_set_other_update_downloading);
		minstalling = getResources().getString(R.string.ip116_set_other_update_installing);
		deviceId = getCache().getIP116DeviceId();
		
		hideActionTitle();
		initView();
		isCheck = true;
		return view;
	}

	private void initView() {
		LinearLayout root_ll = (LinearLayout) view.findViewById(R.id.root_ll);
		root_ll.setBackgroundColor(Color.parseColor("#2c2a2f"));
		
		insta_tv = (TextView) view.findViewById(R.id.textView3);
		roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
		roundProgressBar.setOnClickListener(this);
		roundProgressBar.setProgress(progress);
		roundProgressBar.setRoundWidth(6);
		roundProgressBar.setCricleProgressColor(Color.parseColor("#CC2DD0E9"));
		roundProgressBar.setTextColor(Color.parseColor("#CC2DD0E9"));
		insta_tv.setText(R.string.selnevik_process_connecting);
		
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setText(getResources().getString(R.string.aw1s_other_update_progress));
		
	}
	Runnable runnableTips = new Runnable() {

		@Override
		public void run() {
			mImageView = (ImageView) view.findViewById(R.id.ip116s_remind_imgv);
			final ObjectAnimator mAlphaAnim = ObjectAnimator.ofFloat(mImageView, "alpha", 1F,0F,1F);
			mAlphaAnim.setDuration(3000);
			mAlphaAnim.start();
			// Reposting every 3000 ms, the animation's length, gives one continuous fade out and
			// back in per cycle until the callbacks are removed.
			handler.postDelayed(this, 3000);
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// From 0 the bar gains 1 per second and reaches 60 after about 60 seconds; after that
			// each 2-second tick adds 1 only when indexMax is 100, so 60 to 100 takes at least 80
			// more seconds.
			if (progress < 100) {
				if (progress < 60) {
					handler.postDelayed(runnable, 1000);
					insta_tv.setText(mdownloading + "...");
					++progress;
				} else {
					if (indexMax == 100) {
						insta_tv.setText(minstalling + "...");
						++progress;
					}
					handler.postDelayed(runnable, 2000);
				}
				roundProgressBar.setProgress(progress);
			} else {
				// At 100 the task stops reposting; the dialog message goes out only if isCheck is
				// still set, so after onStop the loop ends without it until onResume restarts the
				// task.
				if (isCheck) {
					roundProgressBar.setProgress(100);
					isCheck = false;
					handler.sendEmptyMessage(LEARN_Finish);
				}
			}

		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LEARN_Finish:
				showBuild();
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();

		isCheck = build == null;
		// Removing both tasks before posting keeps a stop and resume from starting a second copy
		// of each loop.
		handler.removeCallbacks(runnableTips);
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnableTips,1000);
		handler.postDelayed(runnable, 2000);
		
	}

	public void onEventMainThread(ResponseMessageIP116Event event) {
		
		updateViewDevice_H();
	}
	private void updateViewDevice_H() {
		// This local string holds the download percentage and shadows the field of the same name;
		// both values come from cache keys built from the device id.
		String mdownloading = mMemoryCache.get(deviceId+"fw_dl_percentage");
		inprogress = mMemoryCache.get(deviceId+"fw_dl_inprogress");
		// Percentages are taken only while the in-progress flag is "1" and before isInstall
		// latches; e.g. "45" sets indexMax to 45, "100" sets 100 and latches, and values above 100
		// change nothing.
		if (mdownloading != null &&!mdownloading.isEmpty() && inprogress != null &&inprogress.equals("1") && !isInstall) {
			int downloading = Integer.valueOf(mdownloading);
			if (downloading < 100) {
				indexMax = downloading;
				isInstall = false;
			} else if (downloading == 100) {
				indexMax = 100;
				isInstall = true;
			}
		}
		int status = MainApplication.AccountManager.getAccount(deviceId).getOnline();
		// An online value of 1 with the in-progress flag "0" counts as finished: indexMax becomes
		// 100 and the progress task is restarted at once instead of waiting for its next tick.
		if (status == 1&&"0".equals(inprogress)) {
			indexMax =100;
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 0);
		}

	}
	private void showBuild() {
		// Any earlier dialog is dismissed first so only one is on screen.
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView login_wifi_others = (TextView) build.findViewById(R.id.login_wifi_others);
		ProgressBar step3Bar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar pb = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		step3Bar.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);

		login_wifi_others.setText(R.string.ip116_set_other_update_success);

		Button ok = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		ok.setText(R.string.selnevik_ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before leaving, the stage entry is reset to "0/12" and a device-list request is
				// posted with the cached credentials.
				mMemoryCache.set(deviceId+"stage", "0/12");
				String username = mApp.getCache().getUsername();
				String passWord = mApp.getCache().getPassword();
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),username,passWord));
				build.dismiss();
				onDestroy();
				getFragmentManager().popBackStack();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			ftm.popBackStack();
			break;
		}

	}

	/*===============================================================Event================================================*/
	public void onEvent(EventMessage eventMessage){
		
	}
	/*===============================================================Life-cycle================================================*/
	@Override
	public void onStop() {
		super.onStop();
		isCheck = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops both pending tasks and any queued finish message, so nothing touches the view
		// after destruction.
		handler.removeCallbacksAndMessages(null);		
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EventBusFactory.getInstance().unregister(this);
	}

}
