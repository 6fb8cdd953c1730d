/*
 * Dialog button handler for the settings screen that only cancels the dialog it belongs to.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;

final class SettingCancelListener implements DialogInterface.OnClickListener {
	final BbsSetting setting;

	SettingCancelListener(BbsSetting bbsSetting) {
		this.setting = bbsSetting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

	}
}
