/*
 * Downloads the update package into the update.apk file on a background thread and reports to the
 * handler: message 1 when a positive byte count comes back, message 0 when anything throws.
 * UpdateHandler turns these into the installer launch or an error notification.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;

import com.jalrelia.cache.CacheManager;

final class DownloadUpdateRunnable implements Runnable {
	final UpdateService service;
	final Message message;
	final Handler handler;
	
	DownloadUpdateRunnable(UpdateService updateService, Message message, Handler handler) {
		this.service = updateService;
		this.message = message;
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		try {
			String url = this.service.downloadUrl;
			CacheManager.getInstance();
			long downloaded = this.service.downloadFile(url, CacheManager.getDownloadFile("update.apk").toString());
			// A count of 0 or less that comes back without an exception sends no message at all.
			if (downloaded > 0L) {
				message.what = 1;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			message.what = 0;
			this.handler.sendMessage(message);
		}	
	}
}
