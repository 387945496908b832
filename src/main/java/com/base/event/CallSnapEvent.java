/*
 * Carries one Bitmap, held by reference, from sender to receiver.
 */
package com.base.event;

import android.graphics.Bitmap;

public class CallSnapEvent {
	private Bitmap bmp;
	public CallSnapEvent(Bitmap bmp) {
		this.bmp = bmp;
	}
	public Bitmap getBmp(){
		return bmp;
	}
}
