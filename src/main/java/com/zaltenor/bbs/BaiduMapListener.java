/*
 * Shows toasts in response to map SDK callbacks. Any network-state callback shows the network-lost
 * message, whatever the code. Permission error 300 shows the key error and calls clearFirstLaunch,
 * and other codes are ignored. The context must be the BbsApplication, because that case casts it.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;

public final class BaiduMapListener implements MKGeneralListener {

	private Context context;
	
	public BaiduMapListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void onGetNetworkState(int error) {
		
		Toast.makeText(context,
				R.string.error_network_lost, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onGetPermissionState(final int error) {
		
		if (error == 300) {
			Toast.makeText(context,
					R.string.error_key_baidumap, Toast.LENGTH_LONG).show();
			((BbsApplication) context).clearFirstLaunch();
		}
	}

}
