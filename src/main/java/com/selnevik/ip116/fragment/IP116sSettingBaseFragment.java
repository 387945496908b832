package com.selnevik.ip116.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.database.SelnevikManager;
import com.base.event.SendMessage;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.BcpMessage;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.ip116.IP116sMainActivity;

/**
 * Base of the camera's screens in IP116sMainActivity: the memory cache and the accounts, the
 * activity's title bar, the back key (each screen takes it while it is resumed) and the "video"
 * requests to the camera cached as the IP116 device.
 */
public class IP116sSettingBaseFragment extends IP116sBaseFragment implements OnFragmentBackListener {

	public MemoryCache mMemoryCache;
	public AccountManager acMger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMemoryCache = mApp.getMemoryCache();
		acMger = SelnevikManager.getAccountManager();
	}

	@Override
	public void onResume() {
		super.onResume();
		((IP116sMainActivity) getActivity()).setOnFragmentBackListener(this);
	}

	/**
	 * The title bar as a screen starts it: shown, the left button and the centre text visible, the
	 * logo and the right button hidden.
	 */
	public void setActionTitle() {
		showActionTitle();
		Activity activity = getActivity();
		activity.findViewById(R.id.ip116s_title_left_imgb).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.ip116s_title_center_tv).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.ip116s_title_center_imgv).setVisibility(View.GONE);
		activity.findViewById(R.id.ip116s_title_right_imgb).setVisibility(View.GONE);
	}

	@Override
	public void hideActionTitle() {
		((IP116sMainActivity) getActivity()).hideActionTitle();
	}

	public void showActionTitle() {
		((IP116sMainActivity) getActivity()).showActionTitle();
	}

	/** Leaves the camera: back to the screen that opened it. */
	public void IP116Finish() {
		getActivity().finish();
	}

	/**
	 * Back closes this screen when it is on the back stack; otherwise it is not taken here.
	 */
	@Override
	public boolean onBack() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if (fm.getBackStackEntryCount() == 0) {
			return false;
		}
		fm.popBackStack();
		return true;
	}

	/** The camera takes the zone id (e.g. "Europe/Berlin"); it answers "timezone_set" "OK". */
	public void sendSetTimezone_H(String timeZoneId) {
		Bundle bundle = new Bundle();
		bundle.putString("action", "timezone_set");
		bundle.putString("timezone", timeZoneId);
		sendAction_H(bundle);
	}

	/** 0 year/month/day, 1 month/day/year, 2 day/month/year. */
	public void sendSetDateFormat_H(int index) {
		Bundle bundle = new Bundle();
		bundle.putString("action", "date_format");
		bundle.putInt("format_type", index);
		sendAction_H(bundle);
	}

	private void sendAction_H(Bundle bundle) {
		String deviceID = getCache().getIP116DeviceId();
		if (deviceID == null) {
			return;
		}
		Account account = acMger.getAccount(deviceID);
		String content = BcpMessage.buildActionMessage_H(account == null ? null : account.getClientId(), deviceID,
				bundle);
		EventBusFactory.getInstance().postDelayed(new SendMessage(deviceID, content), 100);
	}
}
