/*
 * Asks for confirmation before deleting a collection item. Each tap builds a new dialog on the
 * adapter's context. The OK button passes this listener, with its adapter and item, to
 * RemoveItemListener, and cancel goes to CancelDialogListener.
 */
package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.view.View;

import com.jalrelia.model.UserInfo;

final class CollectionDeleteListener implements View.OnClickListener {

	final UserInfo item;
	final BbsCollectionAdapter adapt;

	CollectionDeleteListener(BbsCollectionAdapter adapt,
			UserInfo item) {

		this.adapt = adapt;
		this.item = item;

	}

	@Override
	public final void onClick(View view) {

		// adapt.context must be able to host a dialog, such as an activity.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				adapt.context);
		builder.setMessage(R.string.prompt_confirm_delete);
		// set dialog button
		builder.setPositiveButton(R.string.confirm_ok, new RemoveItemListener(
				this));
		builder.setNegativeButton(R.string.confirm_cancel,
				new CancelDialogListener(this));

		builder.create().show();

	}

}
