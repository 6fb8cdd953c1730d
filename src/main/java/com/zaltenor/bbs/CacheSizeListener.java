/*
 * Dialog confirm handler that clears the cache and shows the size that is left in the settings
 * screen.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;

import com.jalrelia.cache.CacheManager;

final class CacheSizeListener implements DialogInterface.OnClickListener {
	final BbsSetting setting;

	CacheSizeListener(BbsSetting bbsSetting) {
		this.setting = bbsSetting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CacheManager.getInstance();
		CacheManager.clearCache();

		// Integer division by 1048576, so 3,500,000 shows as "3Mb" and anything below 1048576
		// shows as "0Mb".
		this.setting.cacheSizeText.setText(CacheManager.cacheSize / (1024 * 1024) + "Mb");
	}
}
