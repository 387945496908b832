/*
 * Holds one accessory record as plain mutable fields: a pid, a name, a type, a sensor type and a
 * modify flag. The constructor sets all five together, and each can be changed afterwards through
 * its getter and setter pair.
 */
package com.base.database;

public class AccesssoryBean {

	private int mPid;
	private String mAcName;
	private int mAcType;
	private int mSenosrType;
	private int modify;
	
	public int getModify() {
		return modify;
	}
	public void setModify(int modify) {
		this.modify = modify;
	}
	/**
	 * Arguments map in order onto mPid, mAcName, mAcType, mSenosrType and modify.
	 */
	public AccesssoryBean(int pid,String name,int type,int senorType,int _modify){
		mPid = pid;
		mAcName = name;
		mAcType = type;
		mSenosrType = senorType;
		modify = _modify;
	}
	public int getmPid() {
		return mPid;
	}
	public void setmPid(int mPid) {
		this.mPid = mPid;
	}
	public String getmAcName() {
		return mAcName;
	}
	public void setmAcName(String mAcName) {
		this.mAcName = mAcName;
	}
	public int getmAcType() {
		return mAcType;
	}
	public void setmAcType(int mAcType) {
		this.mAcType = mAcType;
	}
	public int getmSenosrType() {
		return mSenosrType;
	}
	public void setmSenosrType(int mSenosrType) {
		this.mSenosrType = mSenosrType;
	}
	

}
