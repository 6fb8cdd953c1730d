/*
 * Asks for confirmation before deleting an account row. The listener keeps the row and its
 * position from bind time. OK passes the listener to DeleteConfirmPositiveListener, which deletes
 * using those values, and cancel goes to DeleteCancelListener.
 */
package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.view.View;

final class DeleteConfirmListener implements View.OnClickListener {

	final String[] row;
	final int position;
	final BbsAccountAdapter adapt;

	DeleteConfirmListener(BbsAccountAdapter adapt, String[] row, int position) {
		this.adapt = adapt;
		this.row = row;
		this.position = position;

	}

	@Override
	public final void onClick(View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(adapt.account);
		builder.setMessage(R.string.prompt_confirm_delete);
		builder.setPositiveButton(R.string.confirm_ok, new DeleteConfirmPositiveListener(this));
		builder.setNegativeButton(R.string.confirm_cancel, new DeleteCancelListener(this));
		builder.create().show();

	}
}
