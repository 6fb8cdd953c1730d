/*
 * Deletes an account after confirmation. The account store entry is removed by username, and saved
 * credentials are cleared when they belong to that account. If it is the current user, the session
 * ends and the my-posts label is hidden. Finally the row is removed from the list.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;
import android.view.View;

import com.jalrelia.cache.AppHelper;

final class DeleteConfirmPositiveListener implements DialogInterface.OnClickListener {

	final DeleteConfirmListener parent;

	DeleteConfirmPositiveListener(DeleteConfirmListener deleteConfirmListener) {
		parent = deleteConfirmListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		parent.adapt.account.accountStore.deleteAccount(parent.row[1]);

		// An exact match clears the saved username and password.
		if (parent.row[1].equals(AppHelper
				.getUsername(parent.adapt.account
						.getApplicationContext())))
		{
			AppHelper.setUsername(parent.adapt.account
					.getApplicationContext(), "");
			AppHelper.setPassword(parent.adapt.account
					.getApplicationContext(), "");
		}
		// Compared ignoring case, unlike the check above; a null key gives false.
		if (parent.row[1].equalsIgnoreCase(parent.adapt.account
				.app.getUserStore().getKey()))
		{
			AppHelper.setLogined(parent.adapt.account
					.getApplicationContext(), false);
			parent.adapt.account
					.app.getUserStore().setValue("");
			parent.adapt.account
					.app.getUserStore().setKey("");
			BbsApplication.cookie = "";
			parent.adapt.account.myPostText.setVisibility(View.GONE);
		}
		
		// Uses the position captured at bind time; the refresh right after brings the positions
		// back in line with the list.
		parent.adapt.items.remove(parent.position);
		parent.adapt.account.accountAdapter.notifyDataSetChanged();
		
	}
}
