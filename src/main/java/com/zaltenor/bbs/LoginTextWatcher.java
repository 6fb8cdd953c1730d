/*
 * Enables the login button only while both the username and password fields are non-empty after
 * trimming, re-checking on every text change.
 */
package com.zaltenor.bbs;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginTextWatcher implements TextWatcher {
	final BbsAccount account;
	
	LoginTextWatcher(BbsAccount bbsAccount) {
		this.account = bbsAccount;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence sequence,
			int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence sequence,
			int start, int before, int count) {
		// Both fields are read on each call, so one watcher can serve both inputs. A username of "
		// " trims to "" and keeps the button disabled.
		String username = account.usernameInput.getText().toString().trim();
		String userpass = account.passwordInput.getText().toString().trim();
		if ((!username.equals("")) && (!userpass.equals(""))) {
			account.loginButton.setEnabled(true);
			account.loginButton.setClickable(true);
		} else {
			account.loginButton.setEnabled(false);
			account.loginButton.setClickable(false);
		}
	}
}
