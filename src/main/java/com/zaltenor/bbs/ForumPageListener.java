/*
 * Reacts to BbsForum page changes. Page 0 shows the thread list and its refresh button. Page 1
 * hides refresh, rebuilds the follow list from the thread cache and posts message 1 on pollHandler
 * to redraw it. tabIndex is set after the switch for every index.
 */
package com.zaltenor.bbs;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import java.util.List;

final class ForumPageListener implements OnPageChangeListener {
	final BbsForum forum;

	ForumPageListener(BbsForum bbsForum) {
		this.forum = bbsForum;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int index) {
		switch (index) {
			case 0 :
				forum.refreshBtn.setVisibility(View.VISIBLE);
				forum.threadAdapter.notifyDataSetChanged();
				forum.threadTab.setChecked(true);
				break;
			case 1 :
				forum.refreshBtn.setVisibility(View.GONE);
				// follows is cleared and refilled on each selection of page 1, so repeated
				// selections never stack duplicate entries.
				List all = forum.threadCache.getEntries();
				forum.follows.clear();
				// newest entries first
				for (int i = all.size() - 1; i >= 0; i--) {
					forum.follows.add(all.get(i));
				}
				forum.pollHandler.sendEmptyMessage(1);
				forum.followTab.setChecked(true);
				break;
			default :
				break;
		}
		forum.tabIndex = index;
	}
}
