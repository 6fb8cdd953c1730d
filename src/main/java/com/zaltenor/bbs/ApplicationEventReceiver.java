/*
 * Recomputes the application's storage state on any broadcast it receives, whatever the action;
 * the intent's contents are not read.
 */
package com.zaltenor.bbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ApplicationEventReceiver extends BroadcastReceiver {

	final BbsApplication application;

	ApplicationEventReceiver(BbsApplication application) {
		this.application = application;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		application.updateStorageState();
	}
	
}
