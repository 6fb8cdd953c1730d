/*
 * Binds the login dialog's saved accounts, each a String array, to list rows that show the account
 * name and an action button. Row views are recycled through a view holder kept in each view's tag.
 */
package com.jalrelia.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltenor.bbs.R;

import java.util.ArrayList;

final class AccountListAdapter extends BaseAdapter
{
	final LoginDialog dialog;
	private ArrayList accounts;
	public AccountListAdapter(LoginDialog dialog,ArrayList accounts){
		this.dialog = dialog;
		this.accounts = accounts;
	}
	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountViewHolder holder = null;
		// Index 1 is shown as the name and index 5 picks the button label.
		String[] values = (String[])accounts.get(position);
		if (convertView == null){
			holder = new AccountViewHolder(this);
			convertView = dialog.inflater.inflate(R.layout.account_row, null);
			holder.nameText = (EnhancedTextView)convertView.findViewById(R.id.account_name);
			holder.actionButton = (EnhancedTextView)convertView.findViewById(R.id.account_action);
			convertView.setTag(holder);
		}else{
			holder = (AccountViewHolder)convertView.getTag();
		}
		// The label is reset on every bind because a recycled row may still carry the previous
		// account's label.
		holder.actionButton.setText(R.string.text_account_switch);
		holder.nameText.setText(values[1]);
		// column 5 is "0" for an account that needs a new login
		if ("0".equals(values[5])){
			holder.actionButton.setText(R.string.action_login_new);
		}
		// A new listener is attached on each bind so that a recycled button acts on this row's
		// account and not on the one it showed before.
		holder.actionButton.setOnClickListener(new AccountSwitchListener(this, values));
		return convertView;
	}

	
}
