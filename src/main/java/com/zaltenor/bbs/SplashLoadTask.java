/*
 * Background startup task that fetches or restores the app configuration and the splash image. It
 * works only while networkAvailable is true and the application is not yet initialized. It
 * restores a login if needed, posts the config to mainHandler as message 1, and caches the
 * response under slot 108/1. When parsing fails, it falls back to that cache. A non-empty splash
 * URL in a fresh config triggers a bitmap download.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.BbsHttpClient;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.cache.ResponseParser;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.model.AppConfig;

import java.util.HashMap;

final class SplashLoadTask implements Runnable {

	final BbsApplication application;
	private Context context;

	public SplashLoadTask(BbsApplication application) {
		this.application = application;
		context = application.getApplicationContext();
	}

	@Override
	public final void run() {

		DatabaseManager dbHelper;
		AppConfig config;
		// Does nothing while networkAvailable is false; NetworkStateReceiver sets it from connectivity.
		if (application.networkAvailable) {

			if (!AppHelper.isLogined(context))
				BbsApplication.restoreLogin(application, context);


			if (!application.initialized) {
				BbsHttpClient httpClient = BbsHttpClient.getInstance();
				HashMap params = RequestParams.getInstance().configParams();
				String jsonContent = httpClient.postFormWithCookies(params);
				config = ResponseParser.parseUserInfo(jsonContent);

				dbHelper = new DatabaseManager(context);

				Message msg = new Message();
				msg.what = 1;

				if (config != null) {
					msg.obj = config;
					application.mainHandler.sendMessage(msg);

					String timestamp = "" + AppHelper.currentTimeSeconds();
					// The raw JSON is stored with the current time in seconds, updating the
					// existing slot or inserting a new one.
					if (dbHelper.hasCache(108, 1))
						dbHelper.updateCache(108, 1, timestamp, jsonContent);
					else
						dbHelper.insertCache(null, null, jsonContent, timestamp,
								1, 108);

					if (config.getSplashUrl() != null && !config.getSplashUrl().equals(""))
						application.pending = true;
				} else {
					// fall back to the cached configuration
					if (dbHelper.hasCache(108, 1)) {
						// Requires getCache to return at least one element; the first element is
						// the stored JSON.
						config = ResponseParser.parseUserInfo(dbHelper.getCache(108, 1)[0]);
						msg.obj = config;
						application.mainHandler.sendMessage(msg);
					}

					// A cached config does not start a splash download; only a fresh config can
					// set pending.
					application.pending = false;
				}

				if (application.pending) {
					Bitmap bitmap = BbsHttpClient.getInstance().downloadBitmapCached(
									config.getSplashUrl(),
									context);
					if (bitmap != null) {
						// alternate between two file names for the splash image
						String imageName = "splash.png";
						// If the stored name is splash.png, the new image is written as
						// welcome.png; any other stored name gives splash.png.
						if (!AppHelper.getSplashName(context).equals(""))
							if (AppHelper.getSplashName(context).equals(
									"splash.png"))
								imageName = "welcome.png";

						CacheManager.getInstance().saveSplash(bitmap, imageName);

						// The URL and name are stored only after a non-null download, so a failed
						// download leaves the previous splash settings.
						AppHelper.setSplashUrl(context,
								config.getSplashUrl());
						AppHelper.setSplashName(context, imageName);
					}
				}
			}
		}
	}
}
