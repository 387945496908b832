package com.base.event;

import com.base.database.Account;

/**
 * An account's state changed (online flag); screens that show it refresh.
 */
public class ViewUpdatePageEvent {
	private Account mAccount;

	public ViewUpdatePageEvent(Account account) {
		mAccount = account;
	}

	public Account getAccount() {
		return mAccount;
	}
}
