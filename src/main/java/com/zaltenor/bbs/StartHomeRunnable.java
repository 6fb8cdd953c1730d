/*
 * Starts the home activity from the splash screen and finishes the splash, so Back does not return
 * to it.
 */
package com.zaltenor.bbs;

import android.content.Intent;

final class StartHomeRunnable implements Runnable {
	final BbsSplash splash;
	
	StartHomeRunnable(BbsSplash bbsSplash) {
		this.splash = bbsSplash;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(this.splash, BbsHome.class);
		this.splash.startActivity(intent);
		this.splash.finish();
	}
}
