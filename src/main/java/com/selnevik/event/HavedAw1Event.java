/*
 * The flag is static, so each new instance overwrites the one value all getters return.
 */
package com.selnevik.event;

public class HavedAw1Event {

	private static boolean mHavedAw1 = false;

	public HavedAw1Event(boolean booled){
		mHavedAw1 = booled;
	}
	public  boolean getAw1(){
		return  mHavedAw1;
	}
	public static boolean getAW1Device(){
		return mHavedAw1;
	}
}
