package com.zaltenor.bbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalrelia.model.UserInfo;

final class HomeItemClickListener implements AdapterView.OnItemClickListener {
	final BbsHome home;

	HomeItemClickListener(BbsHome bbsHome) {
		home = bbsHome;
	}

	/**
	 * Callback method to be invoked when an item in this AdapterView has been
	 * clicked.
	 * <p>
	 * Implementers can call getItemAtPosition(position) if they need to access
	 * the data associated with the selected item.
	 * 
	 * @param parent The AdapterView where the click happened.
	 * @param view The view within the AdapterView that was clicked (this will be
	 *        a view provided by the adapter)
	 * @param position The position of the view in the list
	 * @param id The row id of the item that was clicked
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List row 0 has no item, and row n opens items[n - 1]. A click on row 0 would read index
		// -1.
		UserInfo info = (UserInfo) home.items
				.get(position - 1);
		Intent intent = new Intent(home, BbsPostsContent.class);
		// The clicked UserInfo is passed to BbsPostsContent under the extra key "info".
		intent.putExtra("info", info);
		home.startActivity(intent);
	}
}
