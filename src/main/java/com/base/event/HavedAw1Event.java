/*
 * Wraps one boolean set at construction and read back through getAw1.
 */
package com.base.event;

/* 判断AW1是否存在 */
public class HavedAw1Event {

	private boolean mHavedAw1;

	public HavedAw1Event(boolean havedAw1) {
		mHavedAw1 = havedAw1;
	}

	public boolean getAw1() {
		return mHavedAw1;
	}
}
