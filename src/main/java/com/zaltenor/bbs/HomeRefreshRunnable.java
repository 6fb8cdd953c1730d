/*
 * Ends a home pull-to-refresh by resetting the list header. It then sends a network-error message
 * when offline, or shows a success toast otherwise.
 */
package com.zaltenor.bbs;

import android.widget.Toast;

final class HomeRefreshRunnable implements Runnable {
	final BbsHome home;

	HomeRefreshRunnable(BbsHome bbsHome) {
		home = bbsHome;
	}

	@Override
	public final void run() {
		home.refreshList.resetHeader();
		if (!home.app.isNetworkAvailable()) {
			home.pollHandler.sendEmptyMessage(AbsNetworkActivity.NETWORK_DISCONNET);
		} else {
			Toast.makeText(home.getApplicationContext(),
					R.string.appTheme_net_success, Toast.LENGTH_SHORT).show();
		}
	}
}
