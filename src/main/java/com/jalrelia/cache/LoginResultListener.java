package com.jalrelia.cache;

public interface LoginResultListener {
	void onResult(String errorCode, String title);

	void onAction(int action);
}
