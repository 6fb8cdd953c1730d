/*
 * Loads a page in the recommendation WebView after copying the app's login cookie into the WebView
 * cookie store. onPreExecute runs first on the UI thread and creates cookieManager, which
 * onPostExecute later uses. The background step only sleeps for one second between the two.
 */
package com.zaltenor.bbs;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

final class CookieSyncTask extends AsyncTask {
	final BbsAppRecommend recommend;
	CookieManager cookieManager;
	String cookies;

	CookieSyncTask(BbsAppRecommend recommend) {

		this.recommend = recommend;

	}

	@Override
	protected final Object doInBackground(Object[] params) {

		// The return value is not used by onPostExecute.
		SystemClock.sleep(1000L);
		return false;

	}

	@Override
	protected final void onPostExecute(Object result) {

		cookieManager.getCookie(recommend.url);
		recommend.webView.loadUrl(recommend.url);

	}

	@Override
	protected final void onPreExecute() {

		CookieSyncManager.createInstance(recommend.context);
		cookieManager = CookieManager.getInstance();
		cookies = BbsApplication.cookie;
		// With a null or empty cookie string, the existing WebView cookies are kept.
		if ((cookies != null) && (!cookies.equals(""))) {
			// Old cookies are removed first. The string is then split on ";" and each trimmed pair
			// is set for recommend.url: "a=1; b=2" gives "a=1" and "b=2".
			cookieManager.removeAllCookie();
			String[] cookieParts = cookies.split(";");
			if (cookieParts != null)
				for (int i = 0; i < cookieParts.length; i++) {
					cookieManager.setCookie(recommend.url,
							cookieParts[i].trim());
				}
			cookieManager.getCookie(recommend.url);
			CookieSyncManager.getInstance().sync();
			cookieManager.getCookie(recommend.url);
		}
		super.onPreExecute();

	}
}
