/*
 * Button handler for the JavaScript alert dialog built by PostContentChromeClient. Any click
 * confirms the pending JsResult, which lets the page's script continue.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertClickListener implements DialogInterface.OnClickListener {
	
	final PostContentChromeClient chrome;
	final JsResult result;
	
	JsAlertClickListener(PostContentChromeClient chrome, JsResult result) {
		this.chrome = chrome;
		this.result = result;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
