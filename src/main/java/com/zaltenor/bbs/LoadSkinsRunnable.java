/*
 * Reads the local skin list on a background thread and posts it as message 0, which
 * SkinsMessageHandler uses to rebuild the full list and the first page.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.os.Message;

import com.jalrelia.cache.CacheManager;

import java.util.ArrayList;

final class LoadSkinsRunnable implements Runnable {
	final BbsSkins skins;
	final Context context;
	
	LoadSkinsRunnable(BbsSkins bbsSkins, Context context) {
		this.skins = bbsSkins;
		this.context = context;
	}

	@Override
	public final void run() {
		// When storage is not writable, no message is sent and the shown list keeps its previous
		// contents.
		if (skins.app.isStorageWritable()) {
			CacheManager.getInstance();
			ArrayList skinList = CacheManager.loadSkins(context);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = skinList;
			skins.handler.sendMessage(msg);
		}
	}
}
