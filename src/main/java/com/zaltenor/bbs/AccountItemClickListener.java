/*
 * Handles a tap on an account row's action label. A row whose sixth field is "0" only copies its
 * username into the login input. Any other row, when the user is not already logged in as that
 * account, becomes the current user: flags, cookie, user store and saved preferences are updated,
 * the list redraws, and a handler message sends the screen home.
 */
package com.zaltenor.bbs;

import android.view.View;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;

final class AccountItemClickListener implements View.OnClickListener {

	final BbsAccountAdapter adapter;
	final String[] row;
	final boolean logined;

	AccountItemClickListener(BbsAccountAdapter adapter, String[] row, boolean logined) {
		this.adapter = adapter;
		this.row = row;
		this.logined = logined;

	}

	public final void onClick(View view) {

		// Row layout as read here: index 0 is the uid, 1 the username, 3 the cookie, and 5 the "0"
		// marker for the new-login row.
		final String uid = row[0];
		final String username = row[1];
		final String cookie = row[3];

		if ("0".equals(row[5])) {
			if (username != null && "0".equals(row[5])) {
				adapter.account.usernameInput.setText(username);
			}
		} else {
			// When logined is true, the tap does nothing.
			if (!logined) {

				AppHelper.setLogined(adapter.account
						.getApplicationContext(), true);
				BbsApplication.cookie = cookie;
				adapter.account
						.app.getUserStore()
						.setValue(uid);
				adapter.account
						.app.getUserStore()
						.setKey(username);
				adapter.account.errorText.setVisibility(View.INVISIBLE);
				adapter.account.accountAdapter
						.notifyDataSetChanged();
				adapter.account.myPostText.setVisibility(View.VISIBLE);
				AppHelper.setUsername(adapter.account
						.getApplicationContext(), username);
				AppHelper.setCookie(adapter.account
						.getApplicationContext(), cookie);
				Toast.makeText(adapter.account
						.getApplicationContext(), R.string.prompt_success_login,
						Toast.LENGTH_SHORT).show();
					
				// Sent only after all the state above is set; BbsAccountHandler answers what 0 by
				// opening BbsHome.
				adapter.account.handler.sendEmptyMessage(0);

			}
		}
		
	}
}
