/*
 * Runnable that sets the activity's canRefresh flag back to true when it runs.
 */
package com.zaltenor.bbs;

final class RefreshTask implements Runnable {
	
	final AbsNetworkActivity activity;
	
	RefreshTask(AbsNetworkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.canRefresh = true;
	}

}
