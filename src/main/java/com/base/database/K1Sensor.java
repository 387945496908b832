/*
 * Holds one sensor's settings as strings, set field by field. The Context constructor loads the
 * name and type-id arrays from resources, and setFuncType then derives the display name by
 * matching the type id against them. The no-argument constructor leaves those arrays null, so
 * setFuncType with a non-null id needs the Context constructor.
 */
package com.base.database;

import android.content.Context;

import com.module.base.R;

public class K1Sensor {
	private Context mCtx;
	/**
	 * Paired by index with mFuncTypeIds: entry i is taken as the name whenever mFuncTypeIds[i]
	 * matches.
	 */
	private String[] mNameIds;
	private String[] mFuncTypeIds;
	private String[] sensor_id;
	
	private String rfType;
	private String Uid;
	private String funcType;
	public boolean isOpen;
	private String name;
	private Integer icon;
	private String value;
	private String unit;
	private String ModeEnableList;
	private String DisableSOS;
	private String chime;
	private String alarm24H;
	private String alarmDelay;
	private String userName;
	private String update;
	private String newNick;
	private String assocCondition;
	private String assocValue;
	private String assocUnit;
	/**
	 * Kept separately from funcType; setFuncType does not change it.
	 */
	private int FTCode;
	
	public K1Sensor(){
		
	}
	public K1Sensor(Context c) {
		mCtx = c;
		mNameIds = mCtx.getResources().getStringArray(R.array.sensor_list);
		mFuncTypeIds = mCtx.getResources().getStringArray(R.array.sensor_id_list);
		sensor_id = mCtx.getResources().getStringArray(R.array.h_id_list);
	}

	public void setFuncType(String id) {
		this.funcType = id;
		if (funcType != null) {
			setIcon(funcType);
		}
	}

	/**
	 * Sets the name, not the icon. It takes the first mFuncTypeIds entry that occurs anywhere
	 * inside id, so if index 3 is the first such entry the name becomes mNameIds[3]. Because
	 * matching is by substring, list order decides between overlapping ids, and with no match the
	 * name is left as it was.
	 */
	private void setIcon(String id) {
		for (int i = 0; i < mFuncTypeIds.length; i++) {
			if (id.indexOf(mFuncTypeIds[i]) != -1) {
				name = mNameIds[i];
				break;
			}
		}
	}
	
	/**
	 * Overrides any name derived by setFuncType; whichever call runs last wins.
	 */
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}
	/**
	 * Returns 0 while no icon has been stored.
	 */
	public int getIcon(){
		return this.icon == null ? 0 : this.icon;
	}
	
	public String getRfType() {
		return rfType;
	}

	public void setRfType(String rfType) {
		this.rfType = rfType;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getFuncType() {
		return funcType;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}


	public String getModeEnableList() {
		return ModeEnableList;
	}
	public void setModeEnableList(String modeEnableList) {
		ModeEnableList = modeEnableList;
	}
	public String getDisableSOS() {
		return DisableSOS;
	}
	public void setDisableSOS(String disableSOS) {
		DisableSOS = disableSOS;
	}
	public String getChime() {
		return chime;
	}
	public void setChime(String chime) {
		this.chime = chime;
	}
	public String getAlarm24H() {
		return alarm24H;
	}
	public void setAlarm24H(String alarm24h) {
		alarm24H = alarm24h;
	}
	public String getAlarmDelay() {
		return alarmDelay;
	}
	public void setAlarmDelay(String alarmDelay) {
		this.alarmDelay = alarmDelay;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUpdate() {
		return update;
	}
	public void setUpdate(String update) {
		this.update = update;
	}
	public void setAssocCondition(String assoc){
		this.assocCondition = assoc;
	}
	public String getAssocCondition(){
		return this.assocCondition;
	}
	public void setAssocValue(String assoc){
		this.assocValue = assoc;
	}
	public String getAssocValue(){
		return this.assocValue;
	}
	public void setAssocUnit(String assoc){
		this.assocUnit = assoc;
	}
	public String getAssocUnit(){
		return this.assocUnit;
	}
	public void setFTCode(int ftcode){
		this.FTCode = ftcode;
	}
	public int getFTCode(){
		return this.FTCode;
	}
	public String getNewNick() {
		return newNick;
	}
	public void setNewNick(String newNick) {
		this.newNick = newNick;
	}
	/**
	 * Lists only some of the fields, under the label DevNode.
	 */
	@Override
	public String toString() {
		return "DevNode [rfType=" + rfType + ", Uid=" + Uid + ", funcType=" + funcType
				+ ", value=" + value + ", unit=" + unit + ", chime=" + chime
				+ ", alarmDelay=" + alarmDelay + ", userName=" + userName
				+ ", update=" + update + "]";
	}
}
