/*
 * Keeps link navigation inside the recommendation WebView, syncing cookies for each target URL
 * before loading it there.
 */
package com.zaltenor.bbs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class RecommendWebViewClient extends WebViewClient {

	final BbsAppRecommend recommend;

	RecommendWebViewClient(BbsAppRecommend recommend) {
		
		this.recommend = recommend;
		
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		BbsAppRecommend.syncCookies(recommend.context, url);
		recommend.webView.loadUrl(url);
		// Returning true tells the WebView that the app handled the URL itself.
		return true;
		
	}
	
}
