/*
 * Runs on the handler's thread and applies the results of background loads to the application.
 * Message 1 carries an AppConfig: it sets the logged-in flag and the user store, refreshes the
 * saved notice and custom mode only when they change, and sets initialized to whatever
 * settingsStore.copyFrom returns. Message 2 carries a uid and username in its data bundle and logs
 * that user in.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.model.AppConfig;

final class ApplicationMessageHandler extends Handler {

	final BbsApplication application;

	ApplicationMessageHandler(BbsApplication application) {

		this.application = application;

	}

	@Override
	public final void handleMessage(Message msg) {

		String advImgUrl;
		String advUrl;

		switch (msg.what) {

		case 1:
			// May be null when the sender sends a config parsed from the cache; the whole case is
			// then skipped.
			AppConfig config = (AppConfig) msg.obj;
			if (config != null) {
				// A uid of "0" means logged out; any other uid and the username go to the user
				// store.
				if (!config.getUid().equals("0")) {
					AppHelper.setLogined(
							application.getApplicationContext(), true);
					application.userStore.setValue(
							config.getUid());
					application.userStore.setKey(
							config.getUsername());
				} else
					AppHelper.setLogined(
							application.getApplicationContext(), false);
				advImgUrl = config.getNoticeImage();
				advUrl = config.getNoticeUrl();
				// A notice is taken only when both URLs are non-null and non-empty. It is stored
				// only when the pair differs from the saved pair, and the closed flag is then
				// reset for the new pair.
				if (advImgUrl != null && advUrl != null
						&& !advImgUrl.equals("") && !advUrl.equals(""))
					if (!(AppHelper.getAdvImgUrl(
							application.getApplicationContext()).equals(advImgUrl) 
							&& AppHelper.getAdvUrl(
									application.getApplicationContext()).equals(advUrl))){
						AppHelper.setAdvImgUrl(
								application.getApplicationContext(), advImgUrl);
						AppHelper.setAdvUrl(
								application.getApplicationContext(), advUrl);
						AppHelper.setAdvClosed(
								application.getApplicationContext(), false);
					}
				if (!AppHelper.getCustomModeUrl(application.getApplicationContext()) .equals(config.getCustomUrl()))
					AppHelper.setCustomModeUrl(
							application.getApplicationContext(),
							config.getCustomUrl());
				if (!AppHelper.getCustomModeName(application.getApplicationContext()) .equals(config.getCustomName()))
					AppHelper.setCustomModeName(
							application.getApplicationContext(),
							config.getCustomName());

				// SplashLoadTask skips its config request while initialized is true, so this
				// result decides whether the next run fetches again.
				application.initialized = 
						application.settingsStore.copyFrom(config);
			}
			break;

		case 2:
			// The bundle keys are "uid" and "un"; the sender must use the same keys.
			String uid = msg.getData().getString("uid");
			String username = msg.getData().getString("un");
			application.userStore.setValue(uid);
			application.userStore.setKey(username);
			AppHelper.setLogined(
					application.getApplicationContext(), true);
			break;

		}
	}
}
