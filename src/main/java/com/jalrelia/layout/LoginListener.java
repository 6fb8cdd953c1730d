/*
 * Callbacks the login dialog fires when a login or account switch completes, or when QQ login is
 * chosen.
 */
package com.jalrelia.layout;

public interface LoginListener {
	public void onLoginFinish();
	
	public void onQQLogin();
	
}
