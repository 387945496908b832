package com.selnevik.aw1.Util;

/**
 * Values of the hub's set-up protocol in AP mode: the phone joins the hub's own access point
 * ("OX+...") and talks JSON to it over TCP (see Aw1Net).
 */
public class Aw1Constant {

	/** SharedPreferences file of Aw1Utility */
	public static final String FileSp = "aw1_config";

	/** asks for the hub's uid and the networks it sees; the reply has the same cmd */
	public static final int AP_CMD = 1010;
	/** asks for the key the hub made for the account; the reply has the same cmd */
	public static final int PASSWD_CMD = 2007;
	/** gives the hub the home network to join; no reply */
	public static final int CONFIG_CMD = 2001;
	public static final int SEQ = 1;

	/** the hub's own login in AP mode */
	public static final String DEV_USER = "admin";
	public static final String DEV_PW = "admin";

	/**
	 * The hub's address on its access point. The system property aw1.device.ip points it
	 * elsewhere, e.g. at a hub stand-in on 127.0.0.1.
	 */
	public static final String DEVICE_IP = System.getProperty("aw1.device.ip", "192.168.1.1");
	public static final int DEVICE_PORT = 8899;
}
