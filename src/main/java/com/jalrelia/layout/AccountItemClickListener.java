/*
 * Handles a tap on a row of the login dialog's saved-account list by copying that account's name
 * into the username field.
 */
package com.jalrelia.layout;

import android.view.View;
import android.widget.AdapterView;

final class AccountItemClickListener implements AdapterView.OnItemClickListener
{
	final LoginDialog dialog;
	AccountItemClickListener(LoginDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < dialog.accounts.size()){
			String values[] = (String[])dialog.accounts.get(position);
			// Each entry is a String array with the name at index 1 and a status flag at index 5;
			// only a row flagged "0" fills the field.
			if (values[1]!=null && "0".equals(values[5])){
				dialog.usernameField.setText(values[1]);
			}
		}
	}
	
}
