package com.selnevik.aw1.object;

import java.util.List;

/**
 * The hub's answer to the uid request in AP mode (cmd 1010): its uid and the networks it sees.
 */
public class Aw1GetdeviceUIDSeri {

	private String uid;
	private int cmd;
	private List<Aw1SSIDInfoSeri> ssid_Info;

	public void set_uid(String uid) {
		this.uid = uid;
	}

	public void set_cmd(int cmd) {
		this.cmd = cmd;
	}

	/** null until an answer came */
	public List<Aw1SSIDInfoSeri> getSsid_Info() {
		return ssid_Info;
	}

	public void setSsid_Info(List<Aw1SSIDInfoSeri> ssid_Info) {
		this.ssid_Info = ssid_Info;
	}
}
