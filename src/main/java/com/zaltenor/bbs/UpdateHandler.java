/*
 * Turns the update download outcome posted by DownloadUpdateRunnable into notifications. Message 0
 * shows an error notification and stops the service. Message 1 builds a view intent for
 * update.apk, attaches it to the success notification, starts the installer and then falls through
 * to stop the service. Any other value only stops the service.
 */
package com.zaltenor.bbs;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jalrelia.cache.CacheManager;

final class UpdateHandler extends Handler {
	final UpdateService service;
	UpdateHandler(UpdateService updateService) {
		this.service = updateService;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The error notification reuses whatever contentIntent the service already holds.
			this.service.notification.setLatestEventInfo(this.service, this.service.appName,
					this.service.getResources().getString(R.string.service_error), this.service.contentIntent);
			this.service.notificationManager.notify(this.service.notificationId, this.service.notification);
			this.service.stopSelf();
			break;
		case 1:
			CacheManager.getInstance();
			Uri data = Uri.fromFile(CacheManager.getDownloadFile("update.apk"));
			Intent installer = new Intent(Intent.ACTION_VIEW);
			installer.setDataAndType(data, "application/vnd.android.package-archive");
			// The same installer intent is wrapped so that tapping the notification can open it
			// later.
			this.service.contentIntent = PendingIntent.getActivity(this.service, 0, installer, 0);
			this.service.notification.setLatestEventInfo(this.service, this.service.appName,
					this.service.getResources().getString(R.string.service_success), this.service.contentIntent);
			this.service.notificationManager.notify(this.service.notificationId, this.service.notification);
			// A service is not an activity, so starting one from it needs FLAG_ACTIVITY_NEW_TASK.
			installer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.service.startActivity(installer);
		// Case 1 falls through to here, so the service stops right after launching the installer.
		default:
			this.service.stopSelf();
			break;
		}	
	}
}
