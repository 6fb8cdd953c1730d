package com.zaltenor.bbs;

import android.content.DialogInterface;

final class HomeCancelListener implements DialogInterface.OnClickListener {
	final BbsHome home;

	HomeCancelListener(BbsHome bbsHome) {
		home = bbsHome;
	}

	/**
	 * This method will be invoked when a button in the dialog is clicked.
	 * 
	 * @param dialog The dialog that received the click
	 * @param which The button that was clicked (e.g.
	 *        {@link DialogInterface#BUTTON1}) or the position of the item clicked
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only dismisses the exit dialog, and the activity keeps running.
		dialog.cancel();
	}
}
