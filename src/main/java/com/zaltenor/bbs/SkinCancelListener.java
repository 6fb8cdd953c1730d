/*
 * Dialog button handler that cancels the dialog the click came from.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;

final class SkinCancelListener implements DialogInterface.OnClickListener {
	final BbsSkins skins;
	
	SkinCancelListener(BbsSkins bbsSkins) {
		this.skins = bbsSkins;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();		
	}
}
