/*
 * Carries one public, mutable message string set by the constructor.
 */
package com.base.event;

public class TimeSynchronizeEvent {
	public String msg;

	public TimeSynchronizeEvent(String msg) {
		this.msg = msg;
	}
}
