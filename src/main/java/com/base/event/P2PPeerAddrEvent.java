/*
 * Reports IP and port arrays for one device and channel. Both arrays are stored and returned by
 * reference, so later changes on either side are visible to the other.
 */
package com.base.event;

public class P2PPeerAddrEvent {

	private int mChannelId;
	private String mDevice;
	private String[] mIpArray;
	private int[] mPortArray;

	public P2PPeerAddrEvent(String device, int channelId, String[] ipArray, int[] portArray) {
		mDevice = device;
		mChannelId = channelId;
		mIpArray = ipArray;
		mPortArray = portArray;
	}

	public String getDevice() {
		return mDevice;
	}

	public int getChannelId() {
		return mChannelId;
	}

	public String[] getIpArray() {
		return mIpArray;
	}

	public int[] getPortArray() {
		return mPortArray;
	}
}
