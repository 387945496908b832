package com.base.event;

/**
 * Current play time of a playback, as the native player reports it.
 */
public class PlayerPTSEvent {
	private int mPlaytime;

	public PlayerPTSEvent(int playtime) {
		mPlaytime = playtime;
	}

	public int getPlaytime() {
		return mPlaytime;
	}
}
