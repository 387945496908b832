package com.base.event;

import android.content.Context;

/**
 * Asks for the device list to be reloaded from the cloud with the given account.
 */
public class GetDeviceList {
	private Context mContext;
	private String mUsername;
	private String mPassword;

	public GetDeviceList(Context context, String username, String password) {
		mContext = context;
		mUsername = username;
		mPassword = password;
	}

	public Context getContext() {
		return mContext;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getPassword() {
		return mPassword;
	}
}
