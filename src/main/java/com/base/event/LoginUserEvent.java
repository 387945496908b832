/*
 * Carries no data; creating an instance is the whole signal.
 */
package com.base.event;

public class LoginUserEvent {

	public LoginUserEvent() {
	}

}
