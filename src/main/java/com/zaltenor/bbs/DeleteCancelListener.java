/*
 * Cancel button of the account delete dialog; it only cancels the dialog and leaves the account
 * and the list unchanged.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
	final DeleteConfirmListener parent;

	DeleteCancelListener(DeleteConfirmListener deleteConfirmListener) {

		parent = deleteConfirmListener;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.cancel();

	}
}
