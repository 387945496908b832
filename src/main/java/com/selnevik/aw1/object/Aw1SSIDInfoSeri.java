package com.selnevik.aw1.object;

/**
 * One network the hub sees: its name, its signal ("rssi") and its security ("authmode", 0 open).
 */
public class Aw1SSIDInfoSeri {

	private String ssidName;
	private int ssidSignal;
	private int authMode;

	public String getSsidName() {
		return ssidName;
	}

	public void setSsidName(String ssidName) {
		this.ssidName = ssidName;
	}

	public int getSsidSignal() {
		return ssidSignal;
	}

	public void setSsidSignal(int ssidSignal) {
		this.ssidSignal = ssidSignal;
	}

	public int getAuthMode() {
		return authMode;
	}

	public void setAuthMode(int authMode) {
		this.authMode = authMode;
	}
}
