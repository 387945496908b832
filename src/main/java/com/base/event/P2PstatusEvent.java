/*
 * Carries one integer status code, passed through unchanged.
 */
package com.base.event;

public class P2PstatusEvent {
	private int status;

	public P2PstatusEvent(int s) {
		status = s;
	}

	public int getStatus() {
		return status;
	}
}
