/*
 * Ends a refresh on BbsMessage by resetting both list headers and dismissing the dialog. It then
 * sends a network-error message to its handler when offline, or shows a success toast otherwise.
 */
package com.zaltenor.bbs;

import android.widget.Toast;

final class MessageRefreshRunnable implements Runnable {
	final BbsMessage message;

	MessageRefreshRunnable(BbsMessage activity) {
		message = activity;
	}

	@Override
	public final void run() {
		message.messageList.resetHeader();
		message.noticeList.resetHeader();
		message.dismissDialog();
		if (!message.app.isNetworkAvailable()) {
			message.handler
					.sendEmptyMessage(AbsNetworkActivity.NETWORK_DISCONNET);
		} else {
			Toast.makeText(message.getApplicationContext(),
					R.string.appTheme_net_success, Toast.LENGTH_SHORT).show();
		}
	}
}
