package com.zaltenor.bbs;

import android.content.DialogInterface;

final class HomeExitListener implements DialogInterface.OnClickListener {
	final BbsHome home;

	HomeExitListener(BbsHome bbsHome) {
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
		// Finishes the activity, then System.exit ends the whole process.
		home.finish();
		System.exit(0);
	}
}
