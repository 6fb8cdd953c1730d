/*
 * Controls BbsPostsContent's WebView. Network images are allowed once a page finishes, and link
 * navigation is handed to other apps instead of loading in place.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 帖子内容的web视图客户端
 */
final class PostContentWebViewClient extends WebViewClient {
	
	final BbsPostsContent content;
	
	PostContentWebViewClient(BbsPostsContent content) {
		this.content = content;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Lets the WebView fetch network images once the page has finished loading.
        content.webSettings.setBlockNetworkImage(false);
    }

	
	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
	}
	
	@Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		final Intent intent = new Intent();
		// Null or empty URLs open nothing, yet true is still returned, so the WebView never loads
		// them itself.
		if (null != url && !url.equals("")) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// If no app handles the ACTION_VIEW intent, the exception is caught and the tap has no
			// effect.
			try {
				content.startActivity(intent);
			} catch (Exception e) {
			}
		}
		return true;// 链接交给外部应用打开, WebView自身不加载
	}
}
