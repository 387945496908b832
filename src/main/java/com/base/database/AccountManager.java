/*
 * Keeps the in-memory accounts in one list and two maps keyed by gid, all guarded by the manager's
 * monitor since every instance method is synchronized. addAccount and updateAccount write to all
 * three. setAccount touches only the main map. clearAccountList leaves the temporary map filled,
 * so getTmpAccount can still return an account after the main map is cleared; only clear() empties
 * all three. The list stays in insertion order until sortAccountList reorders it by position.
 */
package com.base.database;

import android.content.Context;
import android.text.TextUtils;

import com.base.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class AccountManager {
    private static final Log LOG = Log.getLog();
    
    /**
     * This static list is shared by every instance, and the synchronized methods do not guard it.
     */
    public static ArrayList<String> pt180HList = new ArrayList<String>();
    
	private ArrayList<Account> mAccountList = new ArrayList<Account>();
	private HashMap<String,Account> mAccountMap = new HashMap<String,Account>();
	private HashMap<String,Account> mAccountTmpMap = new HashMap<String,Account>();
	private Account mAW1Account;
    private Context mCtx;
    
    
	public AccountManager(Context ctx){
	    mCtx = ctx;
	}
	
	/**
	 * Replacing by gid keeps at most one list entry per gid. The new account goes to the end of
	 * the list, so a re-added account loses its place until the list is sorted again.
	 */
	public synchronized void addAccount(Account account){
		// drop any existing entry with the same gid before adding
		if(mAccountList != null){
			Iterator<Account> it = mAccountList.iterator();
			while(it.hasNext()){
				Account temp = it.next();
				if(TextUtils.equals(temp.getGid(), account.getGid())){
					it.remove();
				}
			}
		}
		
		mAccountList.add(account);
		mAccountMap.put(account.getGid(), account);
		mAccountTmpMap.put(account.getGid(), account);
	}
	
	public synchronized void sortAccountList(){
	    if(mAccountList != null && mAccountList.size()>0){
    	    Collections.sort(mAccountList, new Comparator<Account>() {
                @Override
                public int compare(Account lhs, Account rhs) {
                    int pot = lhs.getPosition();
                    int pot2 = rhs.getPosition();
                    
                    // Sorts ascending by position: comparing positions 3 and 1 gives 1, so the
                    // account at position 1 comes first.
                    return pot > pot2 ? 1 : (pot < pot2 ? -1 : 0);
                }
            });
	    }
	}
	

	
	/**
	 * Returns the live list itself rather than a copy, so changes made through it affect the
	 * manager's state.
	 */
	public synchronized ArrayList<Account> getAccountList(){
		return mAccountList;
	}
	
	public synchronized void setAccountList(ArrayList<Account> alist){
		mAccountList = alist;
	}
	
	public synchronized void updateAccount(String gid, Account account){
		if(mAccountList != null){
			for(int i=0; i<mAccountList.size(); i++){
				if(TextUtils.equals(mAccountList.get(i).getGid(), account.getGid())){
					mAccountList.set(i, account);
				}
			}
		}
		
		mAccountMap.put(gid, account);
		mAccountTmpMap.put(gid, account);
	}
	
	/**
	 * Returns the account previously mapped to gid, or null if there was none. The list and the
	 * temporary map are not updated.
	 */
	public synchronized Account setAccount(String gid, Account account){
		return mAccountMap.put(gid, account);
	}
	
	/**
	 * clear account list
	 */
	public synchronized void clearAccountList(){
		mAccountList.clear(); 
		mAccountMap.clear();
	}
	
	/**
	 * clear the list and both account maps.
	 */
	public synchronized void clear(){
		mAccountList.clear();
		mAccountMap.clear();
		mAccountTmpMap.clear();
	}
	
	public synchronized Account getAccount(String gid){
		return mAccountMap.get(gid);
	}
	
	public synchronized Account getTmpAccount(String gid){
		return mAccountTmpMap.get(gid);
	}
	
	public synchronized void removeAccount(Account account){
		if(mAccountList != null){
			for(int i=0; i<mAccountList.size(); i++){
				Account ac = mAccountList.get(i);
				if(TextUtils.equals(ac.getGid(), account.getGid())){
					mAccountList.remove(ac);
					mAccountMap.remove(ac.getGid());
					mAccountTmpMap.remove(ac.getGid());
				}
			}
		}
	}
	
	/**
	 * The AW1 hub of the list, as the device list last named it.
	 */
	public synchronized void setAW1Account(Account account){
		mAW1Account = account;
	}

	public synchronized Account getAW1Account(){
		return mAW1Account;
	}

}
