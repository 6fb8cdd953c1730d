/*
 * Feeds the account list, where each item is a String array row. getView reuses row views through
 * AccountViewHolder and picks the action label from the login state. It attaches fresh click
 * listeners bound to the row and its position, then restyles the row for night mode on every bind.
 * Taps go to AccountItemClickListener for the action label and to DeleteConfirmListener for the
 * status label.
 */
package com.zaltenor.bbs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;

import java.util.ArrayList;

final class BbsAccountAdapter extends BaseAdapter {

	final BbsAccount account;
	ArrayList items;

	public BbsAccountAdapter(BbsAccount account, ArrayList items) {
		this.account = account;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position, not the row; code that needs the data reads items directly.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		final String[] row = (String[]) items.get(position);
		final AccountViewHolder holder;
		final View itemView;
		final boolean logined;
		boolean nightMode;

		if (convertView == null) {

			holder = new AccountViewHolder(this);
			itemView = account.layoutInflater.inflate(R.layout.activity_account_row, null);

			holder.nameView = (EnhancedTextView) itemView.findViewById(R.id.tv_account);
			holder.actionView = (EnhancedTextView) itemView.findViewById(R.id.tv_account_action);
			holder.statusView = (EnhancedTextView) itemView.findViewById(R.id.tv_account_status);

			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (AccountViewHolder) itemView.getTag();

		}

		// A row counts as logged in only if the global flag is set and the user store key equals
		// this row's username exactly; a null key gives false.
		logined = AppHelper.isLogined(account
				.getApplicationContext())
				&& (account
						.app.getUserStore().getKey() != null && account
						.app.getUserStore().getKey()
						.equals(row[1]));
		if (logined)
			holder.actionView.setText(R.string.action_logout);
		else
			holder.actionView.setText(R.string.action_login);

		// A sixth field of "0" overrides either label, so that row always offers the new-login
		// action.
		if ("0".equals(row[5])) {
			holder.actionView.setText(R.string.action_login_new);
		}

		holder.nameView.setText(row[1]);
		// Listeners are rebuilt on every bind because a recycled view would otherwise keep the
		// previous row's array and position.
		holder.actionView.setOnClickListener(new AccountItemClickListener(this, row, logined));
		holder.statusView.setOnClickListener(new DeleteConfirmListener(this, row, position));

		nightMode = AppHelper.isNightMode(account
				.getApplicationContext());
		// Style, theme and font are reapplied on every bind, so a night mode switch takes effect
		// as rows are redrawn.
		holder.nameView.applyStyle(nightMode, 0);
		holder.actionView.applyStyle(nightMode, 0);
		holder.statusView.applyStyle(nightMode, 0);

		((EnhancedRelativeLayout) itemView).applyTheme(nightMode, 15);

		holder.nameView.applyFont();
		holder.actionView.applyFont();
		holder.statusView.applyFont();

		return itemView;

	}

}
