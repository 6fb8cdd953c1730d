package com.zaltenor.bbs;

import android.widget.Toast;

final class NearbyTimeoutTask implements Runnable {
	final BbsNearby nearby;

	NearbyTimeoutTask(BbsNearby nearby) {
		this.nearby = nearby;
	}

	@Override
	public final void run() {
		nearby.listView.resetHeader();// 停止刷新
		// When no network is available, handler message 400 shows the not-logged-in toast; otherwise
		// a generic failure toast is shown.
		if (!nearby.app.isNetworkAvailable()) {
			nearby.handler.sendEmptyMessage(AbsNetworkActivity.NETWORK_DISCONNET);
		} else {
			Toast.makeText(nearby.getApplicationContext(),
					R.string.global_failedhttpresponse, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
