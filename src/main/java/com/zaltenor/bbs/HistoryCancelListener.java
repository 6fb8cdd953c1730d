package com.zaltenor.bbs;

import android.content.DialogInterface;

final class HistoryCancelListener implements DialogInterface.OnClickListener {
	final BbsHistory history;

	HistoryCancelListener(BbsHistory bbsHistory) {
		history = bbsHistory;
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
		// Only closes the dialog. The history records and both lists are left as they were.
		dialog.cancel();
	}
}
