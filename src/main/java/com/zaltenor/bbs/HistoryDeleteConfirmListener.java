package com.zaltenor.bbs;

import android.content.DialogInterface;
import android.view.View;

import com.jalrelia.model.UserInfo;

final class HistoryDeleteConfirmListener implements DialogInterface.OnClickListener {
	final BbsHistory history;

	HistoryDeleteConfirmListener(BbsHistory bbsHistory) {
		history = bbsHistory;
	}

	/**
	 * This method will be invoked when a button in the dialog is clicked.
	 * 
	 * @param dialog The dialog that received the click
	 * @param which The button that was clicked (e.g.
	 *        {@link DialogInterface#BUTTON1}) or the position of the item clicked
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Rewrites every entry's record before the lists are cleared. Clearing first would leave
		// nothing to iterate over.
		for (int i = 0; i < history.allItems.size(); i++) {
			UserInfo info = (UserInfo) history.allItems.get(i);
			history.dbHelper.updatePostState(1, info.getName(), false, null,
					"1", info.getUrl(), info.getPages());
		}
		history.allItems.clear();
		history.pageItems.clear();
		history.historyAdapter.notifyDataSetChanged();
		// listContainer is visible exactly when the history is empty, which matches
		// HistoryHandler.
		history.listContainer.setVisibility(View.VISIBLE);
	}
}
