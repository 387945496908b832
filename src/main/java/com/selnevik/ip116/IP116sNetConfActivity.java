package com.selnevik.ip116;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.chuango.ox.R;
import com.selnevik.ip116.fragment.IP116sAPBaseFragment;
import com.selnevik.ip116.fragment.IP116sAPFailedFragment;
import com.selnevik.ip116.fragment.IP116sAPGetWiFiFragment;
import com.selnevik.ip116.fragment.IP116sAPGuideFragment;
import com.selnevik.ip116.fragment.IP116sAPSuccessfullyFragment;

/**
 * Hosts the camera's set-up in AP mode: its steps take turns in R.id.content_frame under a title
 * bar, starting with the guide. The current step gets the back key first.
 */
public class IP116sNetConfActivity extends FragmentActivity implements View.OnClickListener {

	/** Set once the cloud has taken the camera onto the account (addDevice2 succeeded). */
	public static boolean is_AP_ADD_OK = false;

	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ip116s_activity_net_conf);
		findViewById(R.id.ip116s_ap_back_imgv).setOnClickListener(this);
		is_AP_ADD_OK = false;
		switchFrag("IP116sAPGuideFragment");
	}

	/**
	 * Shows the step named by its class: IP116sAPGuideFragment, IP116sAPGetWiFiFragment,
	 * IP116sAPSuccessfullyFragment or IP116sAPFailedFragment.
	 */
	public void switchFrag(String name) {
		if ("IP116sAPGetWiFiFragment".equals(name)) {
			current = new IP116sAPGetWiFiFragment();
		} else if ("IP116sAPSuccessfullyFragment".equals(name)) {
			current = new IP116sAPSuccessfullyFragment();
		} else if ("IP116sAPFailedFragment".equals(name)) {
			current = new IP116sAPFailedFragment();
		} else {
			current = new IP116sAPGuideFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, current, name)
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (current instanceof IP116sAPBaseFragment && ((IP116sAPBaseFragment) current).onBack()) {
			return;
		}
		finish();
	}
}
