/*
 * Keeps the application's network flags in step with connectivity broadcasts. networkAvailable
 * becomes true only when an active network exists and reports itself available, which also starts
 * loadSkinsAsync. Otherwise it is set false and a network-lost toast is shown. wifiConnected is
 * set separately, from the Wi-Fi network's own state.
 */
package com.zaltenor.bbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * networkAvailable follows whether a network is available; wifiConnected follows whether Wi-Fi is connected.
 */
final class NetworkStateReceiver extends BroadcastReceiver {

	final BbsApplication application;

	NetworkStateReceiver(BbsApplication application) {

		this.application = application;

	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// get system service
		ConnectivityManager connectivityManager = (ConnectivityManager) context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// get network info
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		NetworkInfo wifiNetworkInfo = connectivityManager.
				getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean isConnected;

		isConnected = false;

		// Active and available gives true plus the skin load; an active but unavailable network,
		// or none at all, leaves isConnected false and leads to the toast below.
		if (activeNetworkInfo != null) {
			if (activeNetworkInfo.isAvailable()) {
				isConnected = true;
				application.networkAvailable = true;
				application.loadSkinsAsync();
			}
		} else
			application.networkAvailable = false;

			
		if (!isConnected) {
			application.networkAvailable = false;
			Toast.makeText(
					application.getApplicationContext(),
					R.string.error_network_lost, Toast.LENGTH_LONG).show();
		}

		// isConnected is reused for Wi-Fi; a missing Wi-Fi entry counts as not connected.
		isConnected = false;
		if (wifiNetworkInfo != null)
			isConnected = wifiNetworkInfo.isConnected();

		if (isConnected)
			application.wifiConnected = true;
		else
			application.wifiConnected = false;

	}
}
