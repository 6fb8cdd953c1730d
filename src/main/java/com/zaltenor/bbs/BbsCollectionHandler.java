/*
 * Applies collection loads on the UI thread. Message 0 carries the full saved list. That list is
 * copied into allCollections, the page count is computed at 15 items per page, and only the first
 * page goes to visibleCollections. Message 1 carries one page of replies whose first item holds
 * the page number and count.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

final class BbsCollectionHandler extends Handler {

	final BbsCollection collection;

	BbsCollectionHandler(BbsCollection collection) {

		this.collection = collection;

	}

	@Override
	public final void handleMessage(Message msg) {

		int visibleCount = 15;

		switch (msg.what) {

		case 0:

			ArrayList collectionList = (ArrayList) msg.obj;
			if (collectionList != null) {
				if (collectionList.size() > 0) {
					collection.allCollections.clear();
					collection.allCollections.addAll(collectionList);
					int size = collectionList.size();
					// Ceiling of size/15 in integer arithmetic: 31 items give 30/15+1 = 3 pages,
					// and 15 items give 1.
					collection.collectionPageCount = ((size - 1) / 15 + 1);
					// show at most the first page of 15 items
					if (collectionList.size() < 15)
						visibleCount = collectionList.size();
					collection.visibleCollections.clear();
					for (int j = 0; j < visibleCount; j++) {
						collection.visibleCollections.add(collectionList
								.get(j));
					}
					collection.collectionAdapter.notifyDataSetChanged();
				}
			}
			// Runs even for a null or empty list, so the paging controls still refresh.
			BbsCollection.updateCollectionPaging(collection);
			break;

		case 1:
			ArrayList replyList = (ArrayList) msg.obj;
			if (replyList != null) {
				collection.replyItems.clear();
				collection.replyItems.addAll(replyList);
				// The paging values come from the first reply only; parseIntSafe is used for the
				// count.
				collection.replyPage = ((UserInfo) replyList
								.get(0)).getPage();
				collection.replyPageCount = AppHelper
						.parseIntSafe(((UserInfo) replyList
								.get(0)).getPages());
				collection.replyAdapter.notifyDataSetChanged();

				// Clamped into 1..count: page 5 with count 3 becomes 3, and a count of 0 becomes
				// 1.
				if (collection.replyPage <= 0)
					collection.replyPage = 1;
				if (collection.replyPageCount <= 0)
					collection.replyPageCount = 1;
				if (collection.replyPage > collection.replyPageCount)
					collection.replyPage = collection.replyPageCount;

				BbsCollection.updateReplyPaging(collection);

			}

			break;

		}

	}

}
