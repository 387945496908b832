/*
 * Carries a version string and a URL, plus an install flag. The flag stays false unless the
 * three-argument constructor sets it, and getIntall returns it.
 */
package com.base.event;

public class OnAppUpgradeEvent {
	private String version;
	private String url;
	private boolean install = false;

	public OnAppUpgradeEvent(String version, String url) {
		this.version = version;
		this.url = url;
	}

	public OnAppUpgradeEvent(String version, String url,boolean install) {
		this.version = version;
		this.url = url;
		this.install = install;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public boolean getIntall(){
		return install;
	}
}
