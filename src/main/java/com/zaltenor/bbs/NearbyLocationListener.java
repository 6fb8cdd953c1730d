package com.zaltenor.bbs;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;

import com.baidu.mapapi.LocationListener;

/**
 * Hands each position from the map SDK to the nearby screen's handler as message 2.
 */
final class NearbyLocationListener implements LocationListener {
	final BbsNearby nearby;

	NearbyLocationListener(BbsNearby nearby) {
		this.nearby = nearby;
	}

	@Override
	public final void onLocationChanged(Location location) {
		if (location != null) {
			Bundle data = new Bundle();
			data.putDouble("latitude", location.getLatitude());
			data.putDouble("longitude", location.getLongitude());
			Message msg = nearby.handler.obtainMessage(2);
			msg.setData(data);
			nearby.handler.sendMessage(msg);
		}
	}
}
