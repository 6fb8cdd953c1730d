/*
 * Turns message 0 from the account screen into opening BbsHome. With FLAG_ACTIVITY_CLEAR_TOP, if
 * BbsHome is already in the task, the activities above it are cleared. Other codes are ignored.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class BbsAccountHandler extends Handler {

	final BbsAccount account;

	BbsAccountHandler(BbsAccount account) {
		this.account = account;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {

		case 0:
			Intent intent = new Intent(account, BbsHome.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			account.startActivity(intent);
			break;

		}

	}
}
