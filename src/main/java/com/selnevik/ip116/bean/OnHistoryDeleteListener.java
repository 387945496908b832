/*
 * Declares one no-argument callback, onSuccess, that implementers receive.
 */
package com.selnevik.ip116.bean;

public interface OnHistoryDeleteListener {
	void onSuccess();
}
