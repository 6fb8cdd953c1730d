/*
 * Hands QQ login to the dialog's LoginListener and closes the dialog; the listener must already be
 * set.
 */
package com.jalrelia.layout;

import android.view.View;

final class QQLoginClickListener implements View.OnClickListener
{
	final LoginDialog dialog;
	QQLoginClickListener(LoginDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.listener.onQQLogin();
		dialog.cancel();
	}
	
}
