/*
 * Dialog button listener that cancels the dialog when clicked, whichever button was pressed.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	final CollectionDeleteListener listener;
	
	CancelDialogListener(CollectionDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
