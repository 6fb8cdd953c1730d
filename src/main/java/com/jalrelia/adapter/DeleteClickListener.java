/*
 * Opens a confirmation dialog when a row's action button is clicked. It holds the adapter and the
 * row's item, so the OK listener can update the database and list, while Cancel only closes the
 * dialog.
 */
package com.jalrelia.adapter;

import android.app.AlertDialog;
import android.view.View;

import com.jalrelia.R;
import com.jalrelia.model.UserInfo;

final class DeleteClickListener implements View.OnClickListener {

	final UserInfo item;
	final PostListAdapter adapter;
	DeleteClickListener(PostListAdapter adapter,UserInfo item) {
		super();
		this.adapter = adapter;
		this.item = item;
	}

	public final void onClick(View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
		builder.setMessage(  R.string.confirm_delete_message);
		builder.setPositiveButton(R.string.ok,
				new ConfirmDeleteListener(this));
		builder.setNegativeButton(R.string.cancel,
				new CancelDeleteListener(this));
		AlertDialog alert = builder.create();
		alert.show();

	}
}
