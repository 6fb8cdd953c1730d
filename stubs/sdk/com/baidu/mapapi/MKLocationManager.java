/*
 * Stand-in for the Baidu map SDK's location manager: a device stand-in. While started, it hands
 * each registered listener the position set in the system property "mapapi.location"
 * ("latitude,longitude"), on the main thread; without that setting there is no fix.
 */
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {

	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean started;

	public void setNotifyInternal(int min, int max) {
	}

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
		notifyPosition();
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void setStarted(boolean started) {
		this.started = started;
		notifyPosition();
	}

	private void notifyPosition() {
		String setting = System.getProperty("mapapi.location");
		if (!started || setting == null || listeners.isEmpty()) {
			return;
		}
		String[] parts = setting.split(",");
		final Location location = new Location("mapapi");
		location.setLatitude(Double.parseDouble(parts[0].trim()));
		location.setLongitude(Double.parseDouble(parts[1].trim()));
		final List<LocationListener> targets = new ArrayList<LocationListener>(listeners);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (LocationListener listener : targets) {
					listener.onLocationChanged(location);
				}
			}
		});
	}
}
