/*
 * Stand-in for the Baidu map SDK's BMapManager: a device stand-in, not the SDK. It owns the
 * location manager below and lets the nearby screen run without the SDK or its servers.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private final MKLocationManager locationManager = new MKLocationManager();

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		locationManager.setStarted(true);
		return true;
	}

	public boolean stop() {
		locationManager.setStarted(false);
		return true;
	}

	public void destroy() {
		locationManager.setStarted(false);
	}
}
