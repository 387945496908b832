/*
 * Describes one stored device account in two ways: static column-name constants for a table, and a
 * plain mutable object carrying login, display and status fields through getters and setters. The
 * constants only name columns, and nothing here reads or writes the table, so callers copy values
 * between rows and fields themselves. No setter checks its input. Every field keeps its Java
 * default (null, 0 or false) until it is set.
 */
package com.base.database;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns adds the inherited _ID and _COUNT column names beside the constants
 * declared here.
 */
public class Account implements BaseColumns{
    /**
     * Each constant below names a column of this table and keeps the leading underscore used by
     * the BaseColumns names.
     */
    public static final String ACCOUNT_TABLE_NAME = "ppcam_table";
    public static final String GID = "_gid";
    public static final String USERNAME = "_username";
    public static final String PASSWD = "_passwd";
    public static final String SELECTED = "_selected";
    public static final String ATTRIBUTE = "_attribute";
    public static final String POSITION = "_position";
    
    public static final String MODEL = "_model";
    public static final String NICKNAME = "_nickname";
    
    private String mGid;
    private String mUsername;
    private String mPasswd;
    private int mSelected;
    private String mAttribute;
    /**
     * This is the sort key: AccountManager.sortAccountList orders accounts ascending by this
     * value. Accounts with equal positions keep their existing order, because Collections.sort is
     * stable.
     */
    private int mPosition;
    private String mModel;
    private String mNickName;
    private int Auth;
    private String mProductID;
    private String mCmdDomain;
    private String mCmdIP;
    private int mOnline;
    private String mClientId;
    private String mArm;
    
    private String mTime;
    private String mDay;
    
    private String mPeriod;
    private int mMqttStatus;
    private boolean mP2PConnect;
    
    
    /**
     * Leaves every field at its default so a caller can fill it in field by field, for example
     * from a table row.
     */
    public Account(){
    	
    }
    
    /**
     * Sets only the credentials, so gid is still null here. That matters because AccountManager
     * keys its maps and its duplicate check on getGid().
     */
    public Account(String username, String passwd){
    	mUsername = username;
    	mPasswd = passwd;
    }

    public String getGid() {
        return mGid;
    }

    public void setGid(String gid) {
        this.mGid = gid;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getPasswd() {
        return mPasswd;
    }

    public void setPasswd(String passwd) {
        this.mPasswd = passwd;
    }
    
    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        this.mSelected = selected;
    }
    
    public void setAttribute(String attr){
    	this.mAttribute = attr;
    }
    
    public String getAttribute(){
    	return mAttribute;
    }
    
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int pot) {
        this.mPosition = pot;
    }    

    public void setModel(String model){
    	this.mModel = model;
    }
    
    public String getModel(){
    	return mModel;
    }
    
    public void setNickName(String nickName){
    	this.mNickName = nickName;
    }
    
    public String getNickName(){
    	return mNickName;
    }

    
    /**
     * Covers only the fields up to mNickName. The Auth, product, command address, online, client,
     * arm, time, period and MQTT fields are left out of the string.
     */
    @Override
    public String toString() {
        return "Account [mGid=" + mGid + ", mUsername=" + mUsername
                + ", mPasswd=" + mPasswd + ", mSelected=" + mSelected
                + ", mAttribute=" + mAttribute + ", mPosition=" + mPosition
                + ", mModel=" + mModel + ", mNickName=" + mNickName + "]";
    }

	public void setAuth(int auth) {
		this.Auth = auth;
		
	}
	
	public int getAuth(){
		return Auth;
	}

	public void setProductID(String id) {
		this.mProductID = id;
		
	}
	
	public String getProductID(){
		return mProductID;
	}

	public void setCmdDomain(String resultValue) {
		this.mCmdDomain = resultValue;
		
	}
	
	public String getCmdDomain(){
		return mCmdDomain;
	}

	public void setCmdIP(String resultValue) {
		this.mCmdIP = resultValue;
		
	}
	
	public String getCmdIP(){
		return mCmdIP;
	}

	public void setOnline(int status) {
		mOnline = status;
		
	}
	
	public int getOnline(){
		return mOnline;
	}
	
	public void setClientId(String mId){
		mClientId = mId;
	}
	
	public String getClientId(){
		return mClientId;
	}

	/**
	 * The arm record is stored as one string exactly as given and is not parsed here.
	 */
	public void setArmRecord(String arms){
		mArm = arms;
	}
	
	public String getArmRecord(){
		return mArm;
	}

	/**
	 * The mPeriod, mTime and mDay accessors keep the m prefix in their names, unlike most
	 * accessors in this class, so callers must use these exact names.
	 */
	public String getmPeriod() {
		return mPeriod;
	}

	public void setmPeriod(String mPeriod) {
		this.mPeriod = mPeriod;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getmDay() {
		return mDay;
	}

	public void setmDay(String mDay) {
		this.mDay = mDay;
	}
	
	public void setMqttStatus(int status) {
		mMqttStatus = status;
	}

	public int getMqttStatus() {
		return mMqttStatus;
	}

	public void setP2PConnect(boolean connect) {
		mP2PConnect = connect;
	}
}
