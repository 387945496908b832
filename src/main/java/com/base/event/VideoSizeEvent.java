/*
 * Carries two size pairs, w/h and trans_w/trans_h, passed unchanged to the getters. No ratio or
 * scaling is computed here.
 */
package com.base.event;

/*
 * GLVideoView 判断宽高比
 */
public class VideoSizeEvent {
	private int mW;
	private int mH;
	private int mTran_w , mTran_h;

	public VideoSizeEvent(int w, int h, int trans_w, int trans_h) {
		mW = w;
		mH = h;
		mTran_w = trans_w;
		mTran_h = trans_h;
	}

	public int getH() {
		return mH;
	}

	public int getW() {
		return mW;
	}

	public int getTranW() {
		return mTran_w;
	}

	public int getTranH() {
		return mTran_h;
	}
}
