/*
 * Carries one public connectivity flag, set by the constructor.
 */
package com.base.event;

public class NetworkChangeEvent {

	public boolean isConnected;

	public NetworkChangeEvent(boolean b) {
		this.isConnected = b;
	}
}
