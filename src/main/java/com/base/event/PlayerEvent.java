/*
 * Carries one int, returned by getBuffering without interpretation.
 */
package com.base.event;

public class PlayerEvent {
	private int isBuffering;
	public PlayerEvent(int b) {
		this.isBuffering = b;
	}
	public int getBuffering(){
		return isBuffering;
	}
}
