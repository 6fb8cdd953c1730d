/*
 * Shows a web page, whose address comes from the settings store's hot-apps URL, in a
 * JavaScript-enabled WebView under a title bar with back and refresh buttons. onCreate sets up the
 * views and the web client and then starts a CookieSyncTask. The static syncCookies copies the
 * application's static cookie into the WebView cookie store for a given URL. The refresh button
 * clears the cache and history and loads the URL read again from settings.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;

public class BbsAppRecommend extends AbsNetworkActivity {

	WebView webView;

	private EnhancedButton backButton;
	private EnhancedButton refreshButton;
	private EnhancedRelativeLayout rootLayout;
	private EnhancedTextView titleText;

	/**
	 * Read once in onCreate. The refresh button reads the setting again into a local variable of
	 * the same name and does not use this field.
	 */
	String url;

	Context context;

	public static void syncCookies(Context context, String url) {
		String cookie = BbsApplication.cookie;
		// The sync manager has to be created first, or CookieSyncManager.getInstance() further
		// down cannot be used.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// With a null or empty cookie nothing is set or synced, and the WebView's existing cookies
		// stay as they are.
		if (cookie != null && !cookie.equals("")) {
			cookieManager.setCookie(url, cookie);
			CookieSyncManager.getInstance().sync();
		}
	}

	@Override
	protected void changeNightMode(boolean night) {
		if (night) {
			this.getWindow().setBackgroundDrawableResource(R.drawable.window_background_nit);
		} else
			this.getWindow().setBackgroundDrawableResource(R.drawable.window_background_day);
		this.rootLayout.applyTheme(night, 12);
		this.backButton.applyTheme(night, 16);
		this.titleText.applyStyle(night, 2);
		this.refreshButton.applyTheme(night, 17);
	}

	@Override
	protected void changeTypeface() {
		this.titleText.applyFont();
	}

	@Override
	protected void doComplete(int requestCode, String responseCode, Object result) {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_title_back_button:
			finish();
			break;
		case R.id.settings_title_refresh_button:
			String url = app.getSettingsStore().getHotAppsUrl();
			// clearCache(true) also removes disk files, and with the history cleared, back
			// navigation cannot return to pages shown before the refresh.
			webView.clearCache(true);
			webView.clearHistory();
			webView.loadUrl(url);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		context = this;
		refreshButton = (EnhancedButton) this
				.findViewById(R.id.settings_title_refresh_button);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton
				.setBackgroundResource(R.drawable.list_title_bar_refresh_button);
		backButton = (EnhancedButton) this
				.findViewById(R.id.settings_title_back_button);
		rootLayout = (EnhancedRelativeLayout) this.findViewById(R.id.WebLayout);
		titleText = (EnhancedTextView) this.findViewById(R.id.settings_title);
		titleText.setText(R.string.info_app_recommend);
		webView = (WebView) this.findViewById(R.id.AppRecommend_web_view);

		url = app.getSettingsStore().getHotAppsUrl();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The client is set before any page is loaded, so navigation runs through
		// RecommendWebViewClient from the first load.
		webView.setWebViewClient(new RecommendWebViewClient(this));
		// onCreate itself never calls loadUrl. Apart from this task, the refresh button is the
		// only load shown in this activity.
		new CookieSyncTask(this).execute(new Void[] {});

	}

	@Override
	protected void onResume() {
		// Styling is applied on every resume, so a change in night mode made elsewhere shows up on
		// return.
		changeNightMode(AppHelper.isNightMode(this));
		changeTypeface();
		super.onResume();
	}

}
