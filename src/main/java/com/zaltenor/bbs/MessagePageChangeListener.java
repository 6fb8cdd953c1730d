/*
 * Keeps BbsMessage's two tab buttons in step with ViewPager swipes and records which page is
 * selected.
 */
package com.zaltenor.bbs;

import android.support.v4.view.ViewPager;

final class MessagePageChangeListener implements ViewPager.OnPageChangeListener {
	
	final BbsMessage message;
	
	MessagePageChangeListener(BbsMessage message) {
		this.message = message;
	}
	
	@Override
    public final void onPageScrollStateChanged(int state) {
		
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Page 0 checks the message tab and page 1 the notice tab. Any other position checks
        // nothing, but it still becomes tabMode, and canRefresh is set either way.
        switch (position) {
            case 0:
                message.messageTab.setChecked(true);
                break;
            case 1:
                message.noticeTab.setChecked(true);
                break;
			default:
				break;
        }
        message.canRefresh = true;
        message.tabMode = position;
    }
}
