package com.selnevik.ip116;

/**
 * One network of the camera's Wi-Fi scan in AP mode: its name, signal (rssi, dBm) and auth mode
 * ("OPEN", "WPA2PSK", ...). The name stays null until set.
 */
public class IP116sSSIDInfoSeri {
	private String wifiSsid;
	private int wifiSingnal;
	private String wifiAuthMode;

	public String getWifiSsid() {
		return wifiSsid;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public int getWifiSingnal() {
		return wifiSingnal;
	}

	public void setWifiSingnal(int wifiSingnal) {
		this.wifiSingnal = wifiSingnal;
	}

	public String getWifiAuthMode() {
		return wifiAuthMode;
	}

	public void setWifiAuthMode(String wifiAuthMode) {
		this.wifiAuthMode = wifiAuthMode;
	}
}
