/*
 * Receives a login outcome as code and message, or an action number.
 */
package com.jalrelia.cache;

public interface LoginResultListener {
	void onResult(String errorCode, String message);

	void onAction(int action);
}
