/*
 * Fetches configuration from the server with cookies and stores the minimum version code and the
 * download URL. Afterwards it always signals updateHandler, blocks further update checks and
 * schedules updateTask on the same handler.
 */
package com.zaltenor.bbs;

import com.jalrelia.cache.BbsHttpClient;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.cache.ResponseParser;
import com.jalrelia.model.AppConfig;

final class RefreshUserRunnable implements Runnable {
	final BbsSetting setting;
	
	RefreshUserRunnable(BbsSetting bbsSetting) {
		this.setting = bbsSetting;
	}

	@Override
	public final void run() {
		BbsHttpClient client = BbsHttpClient.getInstance();
		RequestParams.getInstance();
		AppConfig config = ResponseParser.parseUserInfo(client.postFormWithCookies(RequestParams.configParams()));
		// A null parse result leaves the stored values untouched, but the signal and the delay
		// below still run.
		if (config != null){
			int serverVersion = config.getMinVersionCode();
			setting.application.getSettingsStore().setMinVersionCode(serverVersion);
			setting.application.getSettingsStore().setDownloadUrl(config.getDownloadUrl());
		}
		setting.updateHandler.sendEmptyMessage(0);
		setting.canCheckUpdate = false;
		// 8 * 1000 ms, so updateTask runs 8 seconds later.
		setting.updateHandler.postDelayed(setting.updateTask, 8 * 1000);

	}
}
