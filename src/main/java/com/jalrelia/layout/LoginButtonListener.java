/*
 * Handles the login dialog's login and cancel buttons. Login reads and trims both fields, shows an
 * error when either is empty, and otherwise passes the credentials to the dialog's presenter.
 */
package com.jalrelia.layout;

import android.view.View;

import com.zaltenor.bbs.R;

final class LoginButtonListener implements View.OnClickListener
{
	final LoginDialog dialog;
	LoginButtonListener(LoginDialog dialog)
	{
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.button_login:
			dialog.errorText.setVisibility(View.INVISIBLE );
			// The button stays unclickable until validation fails below or the dialog's onResult
			// re-enables it, which blocks duplicate requests while one is running.
			dialog.loginButton.setClickable(false);
			
			dialog.username = dialog.usernameField.getText().toString().trim();
			dialog.password = dialog.passwordField.getText().toString().trim();
			if (dialog.username == null || dialog.password == null || dialog.username.equals("") || dialog.password.equals("")){
				dialog.errorText.setText(R.string.message_login_empty);
				dialog.errorText.setVisibility(View.VISIBLE);
				dialog.loginButton.setClickable(true);
				return;
			}
			dialog.presenter.login(dialog.username, dialog.password);
			break;
		case R.id.button_cancel:
			dialog.cancel();
			break;
		}
	}
}
