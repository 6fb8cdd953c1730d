/*
 * Switches the app to a saved account when its row button is tapped. The stored uid, name and
 * cookie become the current login in the application's static cookie, its user store and the
 * helper's persisted settings. The dialog then reports completion and closes.
 */
package com.jalrelia.layout;

import android.view.View;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;
import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;

final class AccountSwitchListener implements View.OnClickListener
{
	final AccountListAdapter adapter;
	final String account[];
	AccountSwitchListener(AccountListAdapter adapter,String[] account)
	{
		this.adapter = adapter;
		this.account = account;
	}
	
	@Override
	public void onClick(View v) {
		// Tapping a row marked "0" (needs a new login) does nothing.
		if ("0".equals(account[5])){
			return;
		}
		// Indices 0, 1 and 3 of the row supply the uid, name and cookie.
		String uid = account[0];
		String name = account[1];
		String cookie = account[3];
		AppHelper.setLogined(adapter.dialog.context, true);
        BbsApplication app = ((BbsApplication)adapter.dialog.context.getApplicationContext());
        BbsApplication.cookie = cookie;
        app.getUserStore().setValue(uid);
        app.getUserStore().setKey(name);
        
        AppHelper.setUsername(adapter.dialog.context, name);
        AppHelper.setCookie(adapter.dialog.context,cookie);
        Toast.makeText(adapter.dialog.context, R.string.message_set_login_user_success, Toast.LENGTH_SHORT).show();
        // Requires a LoginListener to have been set through setLoginListener before the button is
        // tapped.
        adapter.dialog.listener.onLoginFinish();
        adapter.dialog.cancel();
	}
	
}
