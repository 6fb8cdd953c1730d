package com.zaltenor.bbs;

import android.widget.Toast;

final class ForumRefreshRunnable implements Runnable {
	final BbsForum forum;

	ForumRefreshRunnable(BbsForum bbsForum) {
		forum = bbsForum;
	}

	@Override
	public final void run() {
		// Closes the progress dialog before reporting. NETWORK_DISCONNET is the code that ForumHandler turns
		// into a network-error toast.
		forum.dismissDialog();
		if (!forum.app.isNetworkAvailable()) {
			forum.pollHandler.sendEmptyMessage(AbsNetworkActivity.NETWORK_DISCONNET);
		} else {
			Toast.makeText(forum.getApplicationContext(),
					R.string.appTheme_net_success, Toast.LENGTH_SHORT).show();
		}
	}
}
