package com.base.event;

/**
 * Asks the push service to connect one device's MQTT session: its id, model and broker address.
 */
public class LoginMessage {
	private String mDeviceId;
	private String mMode;
	private String mIP;

	public LoginMessage(String deviceId, String mode, String ip) {
		mDeviceId = deviceId;
		mMode = mode;
		mIP = ip;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getMode() {
		return mMode;
	}

	public String getIP() {
		return mIP;
	}
}
