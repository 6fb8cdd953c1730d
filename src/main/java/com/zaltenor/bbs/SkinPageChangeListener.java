/*
 * Keeps the activity's mode in step with the pager page and refreshes that page. Page 0 reloads
 * the local skins and their paging controls. Page 1 fetches the online list only while it is
 * empty, then updates the tab and paging controls. Any other page only sets mode.
 */
package com.zaltenor.bbs;

import android.support.v4.view.ViewPager;

final class SkinPageChangeListener implements ViewPager.OnPageChangeListener {
	final BbsSkins skins;
	
	SkinPageChangeListener(BbsSkins bbsSkins) {
		this.skins = bbsSkins;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		skins.mode = position;
		switch (skins.mode) {
		case 0:
			skins.skinTabRadio.setChecked(true);
			skins.loadSkins(skins.getApplicationContext());
			skins.updateSkinPagingControls();
			break;
		case 1:
			// Fetched only while empty, so an empty result is requested again on the next visit.
			if (skins.onlineSkins.size() == 0) {
				skins.loadOnlineList();
			}
			skins.onlineTabRadio.setChecked(true);
			skins.updatePagingControls();
			break;
		}
	}
}
