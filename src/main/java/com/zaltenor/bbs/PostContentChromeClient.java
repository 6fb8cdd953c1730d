/*
 * Handles JavaScript callbacks from BbsPostsContent's WebView, showing alerts in an app dialog and
 * cutting off scripts that time out.
 */
package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * BbsPostsContent 中 WebView 使用的 WebChromeClient
 */
final class PostContentChromeClient extends WebChromeClient {

	final BbsPostsContent content;

	PostContentChromeClient(BbsPostsContent content) {
		this.content = content;
	}

	@Override
	public final boolean onJsTimeout() {
		return true;// return true:timeout,interrupt the js exec; return
					// false:continue
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// The dialog cannot be cancelled and has one button, whose JsAlertClickListener confirms
		// result. The alert stays pending until that button is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(content)
				.setTitle("aha").setMessage(message)
				.setPositiveButton(R.string.cancle, new JsAlertClickListener(this, result));
		builder.setCancelable(false);
		builder.create();
		builder.show();
		return true;// 由自定义对话框处理alert
	}

}
