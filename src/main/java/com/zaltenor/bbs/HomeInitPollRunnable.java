/*
 * Waits for the app to be initialized, then shows the update dialog and loads the home screen.
 * Until then it reposts home.pollTask one second later, at most ten times.
 */
package com.zaltenor.bbs;

import com.jalrelia.cache.AppHelper;

final class HomeInitPollRunnable implements Runnable {
	private int retryCount;
	final BbsHome home;

	HomeInitPollRunnable(BbsHome bbsHome) {
		home = bbsHome;
		retryCount = 1;
	}

	@Override
	public final void run() {
		if (home.app.initialized) {
			AppHelper.showUpdateDialog(home);
			BbsHome.loadHome(home);
			home.timerHandler
					.removeCallbacks(home.pollTask);
		} else {
			if (retryCount > 10) {
				home.timerHandler
						.removeCallbacks(home.pollTask);
			} else {
				home.timerHandler.postDelayed(home.pollTask, 1000);
				retryCount++;
			}
		}
	}
}
