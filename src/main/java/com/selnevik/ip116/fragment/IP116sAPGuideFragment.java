/*
 * Walks the user through three guide pages, tracked by pageCount, and then waits for the phone to
 * join a Wi-Fi network whose SSID contains "WiFi Cam". Pages 1 and 3 use the ly1 container and
 * page 2 uses ly2, each time with a new step image, picture and text. On page 3, a next tap with
 * AP not yet 1 opens system settings and sets isSetAp, so onResume starts a Handler loop that
 * checks the SSID once a second. A match sets AP to 1, and the next tap sends the time zone to
 * NativeAgent and switches to IP116sAPGetWiFiFragment. After five failed checks a reminder dialog
 * appears.
 */
package com.selnevik.ip116.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.chuango.ox.R;
import com.selnevik.ip116.IP116sNetConfActivity;
import com.selnevik.utils.Log;

import java.util.TimeZone;

@SuppressLint("NewApi")
public class IP116sAPGuideFragment extends IP116sAPBaseFragment implements
		OnClickListener {
	private static final Log LOG = Log.getLog();
	private Button ip116s_back_btn, ip116s_next_btn;
	private ProgressBar ip116_ap_connecting_pbar;
	/**
	 * Set only when settings are launched and cleared only in onCreate, so every later onResume
	 * restarts the polling.
	 */
	private boolean isSetAp = false;
	private View view;
	private FragmentManager fragmentManager;
	private ImageView ip116s_process_page_imgv, ip116s_process_imgv;
	private TextView ip116s_process_tv;
	private WifiManager wifiManager;
	private boolean isAp = false;
	/**
	 * AP is 0 at start, 1 once the SSID matches and 2 after the reminder dialog is cancelled.
	 * count is the number of the current poll.
	 */
	private int count = 0,AP=0;
	private static final int SET_AP_WIFI = 1;
	/**
	 * Holds 1, 2 or 3. Both onClick and onBack read it to decide which page to draw next.
	 */
	private int pageCount = 1;
	private RelativeLayout ip116_process_ly1, ip116_process_ly2;
	private Button ip116s_next_btn2;

	public IP116sAPGuideFragment() {

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetAp = false;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentManager = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.ip116s_frag_process_guide, null);
		initFindById();

		return view;
	}

	private void initFindById() {
		ip116s_process_page_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_page_imgv);
		ip116s_process_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_imgv);
		ip116s_process_tv = (TextView) view
				.findViewById(R.id.ip116s_process_tv);
		ip116_process_ly1 = (RelativeLayout) view
				.findViewById(R.id.ip116_process_ly1);
		ip116_process_ly2 = (RelativeLayout) view
				.findViewById(R.id.ip116_process_ly2);
		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
		ip116s_back_btn = (Button) view.findViewById(R.id.ip116s_back_btn);
		ip116s_next_btn2 = (Button) view.findViewById(R.id.ip116s_next_btn2);

		// The first page uses ly1; ly2 is hidden just below.
		ip116_process_ly1.setVisibility(View.VISIBLE);

		ip116_ap_connecting_pbar = (ProgressBar) view
				.findViewById(R.id. ip116_ap_connecting_pbar);
		ip116_process_ly2.setVisibility(View.GONE);

		ip116s_next_btn.setOnClickListener(this);
		ip116s_back_btn.setOnClickListener(this);
		ip116s_next_btn2.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
		if (isSetAp) {
			// Polling starts at count 1. Failed checks raise it to 5, and a failure at 5 shows the
			// dialog, which gives five checks in about five seconds.
			count = 1;
			ip116_ap_connecting_pbar.setVisibility(View.VISIBLE);
			ip116s_next_btn.setVisibility(View.GONE);
			// Pending polls are removed first so that repeated resumes cannot run two loops at
			// once.
			handler.removeMessages(SET_AP_WIFI);
			handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
		}
		// Page 3 is redrawn on return, for example after visiting the settings screen.
		if(pageCount==3){
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step3);
			ip116s_process_imgv
					.setBackgroundResource(R.drawable.ip116s_phone);
			ip116s_process_tv.setText(R.string.ip116s_process_step3);
			
		}
		
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ip116s_next_btn:
			// With pageCount 2 this button does nothing; page 2 moves forward through
			// ip116s_next_btn2.
			if (pageCount == 1) {

				ip116_process_ly1.setVisibility(View.GONE);
				ip116_process_ly2.setVisibility(View.VISIBLE);

				ip116s_process_page_imgv
						.setBackgroundResource(R.drawable.ip116s_step2);
				ip116s_process_imgv
						.setBackgroundResource(R.drawable.ip116s_ip116_2);
				ip116s_process_tv.setText(R.string.ip116s_process_step2);
				pageCount = 2;
			} else if (pageCount == 3) {
					// Only the Handler sets AP to 1, after a successful SSID check; with 0 or 2
					// the settings branch runs again.
					if(AP==1){
					// The default time zone ID, such as "Europe/Berlin", is sent with the fixed
					// "device_ap_all" argument.
					String strTimeZone = TimeZone.getDefault().getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all",strTimeZone);
					IP116sNetConfActivity main = (IP116sNetConfActivity) getActivity();
					main.switchFrag("IP116sAPGetWiFiFragment");
				} else {
					  // count is reset here, although onResume sets it to 1 again before polling
					  // begins.
					  count = 0;
					  // 跳转系统设置
					  isSetAp = true;
					  Intent intent = new Intent(Settings.ACTION_SETTINGS);
					  startActivity(intent);
				}
			}
			break;
		case R.id.ip116s_back_btn:
			// Back returns to page 1 from any page, unlike onBack, which steps back one page at a
			// time.
			pageCount = 1;

			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);

			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step1);
			ip116s_process_imgv.setBackgroundResource(R.drawable.ip116s_ip116_0);
			ip116s_process_tv.setText(R.string.ip116s_process_step1);
			
			break;
		case R.id.ip116s_next_btn2:
			// Page 3 reuses the ly1 container that page 1 uses.
			pageCount = 3;

			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);

			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step3);
			ip116s_process_imgv
					.setBackgroundResource(R.drawable.ip116s_phone);
			ip116s_process_tv.setText(R.string.ip116s_process_step3);
			break;
		default:
			break;
		}
	}

	// 判断当前wifi是否为设备热点
	private boolean CheckCurrentSSID() {
		try {
			// If the fragment is detached, getActivity returns null and the NullPointerException
			// is caught, which yields false.
			wifiManager = (WifiManager) getActivity()
					.getApplicationContext()
					.getSystemService(
							getActivity().getApplicationContext().WIFI_SERVICE);
			if (!isNetworkAvailable() || !wifiManager.isWifiEnabled()) {
				return false;
			} else {
				// getSSID may wrap the name in double quotes, and contains still matches in that
				// case.
				String currentSSID = wifiManager.getConnectionInfo().getSSID();
				if (currentSSID != null && currentSSID.contains("WiFi Cam")) {
					return true;
				} else {
					return false;
				}

			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The Handler binds to the Looper of the thread that builds the fragment, so handleMessage can
	 * touch views on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SET_AP_WIFI:
				if (CheckCurrentSSID()) {
					AP=1;
					// Stops the loop and shows the next button again, so the page 3 tap now takes
					// the AP==1 branch.
					handler.removeMessages(SET_AP_WIFI);
					ip116_ap_connecting_pbar.setVisibility(View.GONE);
					ip116s_next_btn.setVisibility(View.VISIBLE);
				} else {
					// Each failure schedules one more check a second later until count reaches 5.
					if (count < 5) {
						count++;
						handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
					} else {
						dialogView();
					}
				}
				break;

			default:
				break;
			}
		};
	};

	// 未连接ap热点，连接提示框
	private void dialogView() {
		// A delayed message can arrive after the fragment is detached; with no activity, no dialog
		// is built.
		if(getActivity()==null){
			return;
		}
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		final Window dialogWindow = dialog.getWindow();

		// A tap outside cannot close the dialog, but the back key still cancels it and runs the
		// cancel listener.
		dialog.setCanceledOnTouchOutside(false);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialogWindow.setContentView(R.layout.selnevik_formatsd_dialog);

		LinearLayout prv_background = (LinearLayout) dialog
				.findViewById(R.id.prv_background);
		LinearLayout dialog_background = (LinearLayout) dialog
				.findViewById(R.id.dialog_back);

		prv_background.setVisibility(View.GONE);
		dialog_background.setVisibility(View.VISIBLE);

		Button mButtonOK = (Button) dialog.findViewById(R.id.dialog_ok);
		Button mButtonCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
		// Only the OK button is shown, so the back key is the sole way to cancel.
		mButtonCancel.setVisibility(View.GONE);

		mButtonOK.setText(R.string.selnevik_ok);
		title.setText(R.string.selnevik_reminder);
		content.setText(R.string.ip116s_process_wifi_fail);
		content.setTextSize(16);

		mButtonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// OK clears every pending message and reopens settings. isSetAp is still true, so
				// returning restarts polling.
				handler.removeCallbacksAndMessages(null);
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		// dismiss() does not fire this listener; only a cancel does, which sets AP to 2 and shows
		// the next button without a match.
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.dismiss();
				AP=2;
				ip116_ap_connecting_pbar.setVisibility(View.GONE);
				ip116s_next_btn.setVisibility(View.VISIBLE);
				handler.removeCallbacksAndMessages(null);
			}
		});
	}

	private boolean isNetworkAvailable() {
		try {
			// Reports false when there is no active network, when it is not connected, or when an
			// exception occurs, for example while the fragment is detached.
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			if (netinfo != null && netinfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean onBack() {
		// On page 3 while the progress bar shows, this returns false and the page stays as it is.
		if (pageCount == 3) {
			if(ip116_ap_connecting_pbar.getVisibility()==View.VISIBLE){
				return false;
			}else{
			ip116_process_ly1.setVisibility(View.GONE);
			ip116_process_ly2.setVisibility(View.VISIBLE);

			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step2);
			ip116s_process_imgv
					.setBackgroundResource(R.drawable.ip116s_ip116_2);
			ip116s_process_tv.setText(R.string.ip116s_process_step2);
			pageCount = 2;}
		} else if (pageCount == 2) {
			pageCount = 1;

			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);

			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step1);
			ip116s_process_imgv.setBackgroundResource(R.drawable.ip116s_ip116_0);
			ip116s_process_tv.setText(R.string.ip116s_process_step1);
		} else if (pageCount == 1) {
			// On page 1 the host activity is finished, and true is still returned.
			getActivity().finish();
		}

		return true;

	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
