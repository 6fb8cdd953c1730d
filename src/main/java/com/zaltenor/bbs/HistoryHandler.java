/*
 * Applies a loaded history list to BbsHistory on the handler's thread. Message 1 carries all
 * entries, which replace allItems, set the page count and fill pageItems with the first page of up
 * to 15. A null or empty list leaves the old lists and totalPages as they were. Then the empty
 * view shows when nothing is stored, the "current/total" indicator updates and the paging buttons
 * are enabled from currentPage.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

final class HistoryHandler extends Handler {
	final BbsHistory history;

	HistoryHandler(BbsHistory bbsHistory) {
		history = bbsHistory;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1 :
				ArrayList entries = (ArrayList) msg.obj;
				if (entries != null && entries.size() > 0) {
					int max;
					if (entries.size() < 15) {
						max = entries.size();
					} else {
						max = 15;
					}
					history.allItems.clear();
					history.allItems.addAll(entries);
					// Ceiling division by the page size of 15: 15 entries give 1 page, 16 give 2
					// and 31 give 3.
					history.totalPages = (entries.size() - 1 )/ 15  + 1;
					history.pageItems.clear();
					for (int i = 0; i < max; i++) {
						history.pageItems.add(entries.get(i));
					}
				}

				if (history.allItems.size() == 0) {
					history.listContainer.setVisibility(View.VISIBLE);
				} else {
					history.listContainer.setVisibility(View.GONE);
				}
				
				history.pageIndicator.setText(history.currentPage + "/" + history.totalPages);

				if (history.currentPage != 1) {
					history.firstPageView.setEnabled(true);
					history.prevPageView.setEnabled(true);
				} else {
					history.firstPageView.setEnabled(false);
					history.prevPageView.setEnabled(false);
				}
				if (history.currentPage < history.totalPages) {
					history.lastPageView.setEnabled(true);
					history.nextPageView.setEnabled(true);
				} else {
					history.lastPageView.setEnabled(false);
					history.nextPageView.setEnabled(false);
				}
				break;

			default :
				break;
		}
	}
}
