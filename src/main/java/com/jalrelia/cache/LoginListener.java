package com.jalrelia.cache;

public interface LoginListener {
	void onResult(String errorCode, String title);

	void onAction(int action);
}
