package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

final class ForumHandler extends Handler {
	final BbsForum forum;

	ForumHandler(BbsForum bbsForum) {
		forum = bbsForum;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Codes: NETWORK_DISCONNET means network error, 1 means the follow list changed, and 2 carries a new
		// thread list in obj.
		switch (msg.what) {
			case AbsNetworkActivity.NETWORK_DISCONNET :
				Toast.makeText(forum.getApplicationContext(),
						R.string.appTheme_net_error, Toast.LENGTH_SHORT).show();
				break;
			case 1 :
				forum.followAdapter.notifyDataSetChanged();
				break;
			case 2 :
				ArrayList threadList = (ArrayList) msg.obj;
				// A null or empty result keeps the old threads, but the adapter is notified either
				// way.
				if (threadList != null && threadList.size() > 0) {
					forum.threads.clear();
					forum.threads.addAll(threadList);
				}
				forum.threadAdapter.notifyDataSetChanged();
				break;
			default :
				break;
		}
	}
}
