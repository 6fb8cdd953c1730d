/*
 * Handles BbsHome's background results. Message 2 replaces the home items when the list is
 * non-empty and always redraws the list. A network-error message shows a toast and ends any
 * pull-to-refresh in progress by clearing the flag and resetting the header.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

final class HomeHandler extends Handler {
	final BbsHome home;

	HomeHandler(BbsHome bbsHome) {
		home = bbsHome;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 2 :
				ArrayList sources = (ArrayList) msg.obj;
				if (sources != null && sources.size() > 0) {
					home.items.clear();
					home.items.addAll(sources);
				}
				home.listAdapter.notifyDataSetChanged();
				break;
			case AbsNetworkActivity.NETWORK_DISCONNET :
				Toast.makeText(home.getApplicationContext(),
						R.string.appTheme_net_error, Toast.LENGTH_SHORT).show();
				if (home.isRefreshing) {
					home.isRefreshing = false;
					home.refreshList.resetHeader();
				}
				break;
			default :
				break;
		}
	}
}
