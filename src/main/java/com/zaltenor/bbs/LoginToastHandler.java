/*
 * Handler that ignores the message contents and shows the logged-out toast unless showUpdateDialog
 * returns true.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;

final class LoginToastHandler extends Handler {
	final BbsSetting setting;
	
	LoginToastHandler(BbsSetting bbsSetting) {
		this.setting = bbsSetting;
	}

	@Override
	public final void handleMessage(Message msg) {
		// A true result from showUpdateDialog suppresses the toast, so only one of the two
		// appears.
		if (!AppHelper.showUpdateDialog(setting)) {
			Toast.makeText(setting.getApplicationContext(),
					R.string.account_logout, Toast.LENGTH_SHORT).show();
		}
	}
}
