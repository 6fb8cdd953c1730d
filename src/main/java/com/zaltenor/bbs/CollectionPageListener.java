/*
 * Syncs a BbsCollection screen with its ViewPager. Selecting a page records its index, toggles the
 * refresh button, checks the matching tab and refreshes that page's paging; the scroll callbacks
 * do nothing.
 */
package com.zaltenor.bbs;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

final class CollectionPageListener implements OnPageChangeListener {
	final BbsCollection collection;

	CollectionPageListener(BbsCollection bbsCollection) {
		this.collection = bbsCollection;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int index) {
		collection.currentTab = index;
		// Page 0 hides refresh and pages the collections. Page 1 shows refresh and pages the
		// replies. Any other index only updates currentTab.
		switch (index) {
			case 0 :
				collection.refreshBtn.setVisibility(View.GONE);
				collection.collectionTab.setChecked(true);
				BbsCollection.updateCollectionPaging(collection);
				break;
			case 1 :
				collection.refreshBtn.setVisibility(View.VISIBLE);
				collection.replyTab.setChecked(true);
				BbsCollection.updateReplyPaging(collection);
				break;
			default :
				break;
		}
	}
}
