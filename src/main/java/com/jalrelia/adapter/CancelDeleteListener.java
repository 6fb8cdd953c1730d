/*
 * Handles the negative button of the delete confirmation dialog by cancelling the dialog, leaving
 * the post and the list untouched.
 */
package com.jalrelia.adapter;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener {

	final DeleteClickListener owner;
	
	CancelDeleteListener(DeleteClickListener owner) {
		super();
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {

		dialog.cancel();

	}

}
