/*
 * Turns BbsMessage's two list actions into requests, chosen by mode. Positive asks for a list's
 * first page; negative asks for the next page. Mode 0 serves private messages, and mode 1 a list
 * built from friendParams. First-page requests are rate-limited through message.canRefresh. A
 * request clears it and posts message.timer after TIME_LIMIT_REFRESH. A blocked request posts
 * retryTask after 1500 ms instead.
 */
package com.zaltenor.bbs;

import com.jalrelia.cache.RequestParams;
import com.jalrelia.layout.DialogActionListener;

final class MessageRefreshListener implements DialogActionListener {
	
	/**
	 * 0 selects the private-message list and 1 the notice list; any other value makes both actions
	 * do nothing.
	 */
	private int mode;
	final BbsMessage message;
	
	public MessageRefreshListener(BbsMessage message, int mode) {
		this.message = message;
		this.mode = mode;
	}
	
    @Override
    public final void onPositive() {
        switch (mode) {
        case 0:
            // An empty message list gets a first-page request with code 0 and no canRefresh check.
            // The refreshing flag is set only after the call returns.
            if (message.messageItems.size() <= 0) {
                message.getListsData(
                        message.ACTION_MESSAGE, 0,
                        false,
                        RequestParams.getInstance().privateMessageParams(
                                "10", "1", null,
                                null, null));
                message.messageRefreshing = true;
            } else {
                // A non-empty list refreshes only while canRefresh is true. That request uses code
                // 2 and "12" as the first parameter, instead of 0 and "10".
                if (message.canRefresh) {
                	message.messageRefreshing = true;
                	message.getListsData(
                            message.ACTION_MESSAGE,
                            2,
                            false,
                            RequestParams.getInstance().privateMessageParams(
                                    "12", "1", null,
                                    null, null));
                    message.canRefresh = false;
                    message.timerHandler.postDelayed(
                            message.timer, message.TIME_LIMIT_REFRESH);
                } else {
                	// When blocked, the refreshing flag is cleared and retryTask is scheduled
                	// after 1500 ms on the same timerHandler.
                	message.messageRefreshing = false;
                    message.timerHandler.postDelayed(
                            message.retryTask, 1500);
                }

            }
            break;
        case 1:
            // Notices always pass through the canRefresh gate, even when the list is empty, and
            // use request code 1.
            if (message.canRefresh) {
            	message.noticeRefreshing = true;
                message.canRefresh = false;
                message.getListsData(
                        message.ACTION_MESSAGE,
                        1,
                        false,
                        RequestParams.getInstance()
                                .friendParams("10", "1", "10"));
                message.timerHandler.postDelayed(
                		message.timer, message.TIME_LIMIT_REFRESH);
            } else {
            	message.noticeRefreshing = false;
                message.timerHandler
                        .postDelayed(message.retryTask, 1500);
            }
            break;
		default:
			break;
        }
    }

    @Override
    public final void onNegative() {
        // Load-more requests page messagePage + 1 or noticePage + 1 (page 3 after page 2) with no
        // canRefresh check. The matching loadingMore flag is set before the request.
        switch (mode) {
        case 0:
        	message.messageLoadingMore = true;
            message.getListsData(
                    message.ACTION_MESSAGE, 0, false,
                    RequestParams.getInstance()
                            .privateMessageParams(
                                    "10",
                                    (message.messagePage + 1)
                                            + "", null, null,
                                    null));
            break;
        case 1:
        	message.noticeLoadingMore = true;
            message.getListsData(
                    message.ACTION_MESSAGE,
                    1,
                    false,
                    RequestParams.getInstance()
                            .friendParams(
                                    "10",
                                    (message.noticePage + 1)
                                            + "", "10"));
            break;
		default:
			break;
        }
    }
}
