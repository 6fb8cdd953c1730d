/*
 * Routes tapped links: with hasCustom set they load in the BbsCustom web view, and otherwise an
 * ACTION_VIEW intent opens them outside the app.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class CustomWebViewClient extends WebViewClient {
	final BbsCustom custom;

	CustomWebViewClient(BbsCustom bbsCustom) {
		custom = bbsCustom;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (custom.hasCustom) {
			custom.mWebView.loadUrl(url);
		} else {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// A null URL returns false, which leaves loading to the WebView; any exception from
			// startActivity is swallowed.
			if (url == null) {
				return false;
			}
			Uri uri = Uri.parse(url);
			try {
				intent.setData(uri);
				custom.startActivity(intent);
			} catch (Exception e) {
			}
		}
		return true;
	}
}
