/*
 * Sets canCheckUpdate back to true, the flag that RefreshUserRunnable clears after each check.
 */
package com.zaltenor.bbs;

final class ResetFlagRunnable implements Runnable {
	final BbsSetting setting;
	
	ResetFlagRunnable(BbsSetting bbsSetting) {
		this.setting = bbsSetting;
	}

	@Override
	public final void run() {
		setting.canCheckUpdate = true;

	}
}
