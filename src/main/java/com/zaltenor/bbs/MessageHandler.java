/*
 * Applies loaded pages to BbsMessage's two lists. Message 0 fills the message list with
 * UserProfile rows and message 1 fills the notice list with ValueEntry rows. Message 4 opens the
 * login dialog, and a network error shows a toast. Both list cases take the page numbers from the
 * first row, replace or append rows and end refresh or load-more. They then clamp the page numbers
 * and set the visibility of the footer and the empty view.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalrelia.model.UserProfile;
import com.jalrelia.model.ValueEntry;

import java.util.ArrayList;

final class MessageHandler extends Handler {
	final BbsMessage message;

	MessageHandler(BbsMessage bbsMessage) {
		this.message = bbsMessage;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0 :
				ArrayList<UserProfile> list = (ArrayList<UserProfile>) msg.obj;
				if (list != null && list.size() > 0) {
					// The first row carries the current page and the total page count; parseInt
					// throws NumberFormatException if getPages is not a number.
					this.message.messagePage = list.get(0)
							.getPage();
					this.message.messagePageCount = Integer.parseInt(list
							.get(0).getPages());
					// During load-more the rows are appended. Otherwise the list is cleared first,
					// so a refresh or first load replaces it.
					if (!this.message.messageLoadingMore)
						this.message.messageItems.clear();
					if (this.message.messageRefreshing) {
						this.message.messageList.resetHeader();
						this.message.messageRefreshing = false;
					}
					int count = list.size();
					for (int i = 0; i < count; i++) {
						this.message.messageItems.add(list.get(i));
					}
					this.message.messageAdapter.notifyDataSetChanged();
				} else if (this.message.messageRefreshing) {
					this.message.messageRefreshing = false;
					this.message.timerHandler
							.postDelayed(this.message.retryTask, 1000);
				}
				if (this.message.messageLoadingMore) {
					this.message.messageLoadingMore = false;
					this.message.messageList.hideFooter();
				}

				// Clamping turns 0 into 1 for both values and pulls a page past the count back to
				// it. For example, page 5 of 3 becomes 3/3, and the footer is then hidden.
				if (this.message.messagePage == 0) {
					this.message.messagePage = 1;
				}

				if (this.message.messagePageCount == 0) {
					this.message.messagePageCount = 1;
				}

				if (this.message.messagePage > this.message.messagePageCount) {
					this.message.messagePage = this.message.messagePageCount;
				}
				// The footer shows only while the page is below the page count.
				if (this.message.messagePage == this.message.messagePageCount) {
					this.message.messageList.getFooterView().setVisibility(
							View.GONE);
				} else {
					this.message.messageList.getFooterView().setVisibility(
							View.VISIBLE);
				}
				// emptyLayout1 shows whenever no rows remain, including when an empty first load
				// left the list bare.
				if (this.message.messageItems.size() == 0) {
					this.message.emptyText1
							.setText(R.string.appTheme_message_empty1);
					this.message.emptyLayout1.setVisibility(View.VISIBLE);
				} else {
					this.message.emptyLayout1.setVisibility(View.GONE);
				}
				break;
			case 1 :
				ArrayList<ValueEntry> entries = (ArrayList<ValueEntry>) msg.obj;
				if (entries != null && entries.size() > 0) {
					// Same flow as case 0, except that the header is reset after the adapter is
					// notified instead of before the rows are added.
					this.message.noticePage = entries
							.get(0).getPage();
					this.message.noticePageCount = Integer
							.parseInt(entries.get(0).getPages());
					if (!this.message.noticeLoadingMore)
						this.message.noticeItems.clear();
					int count = entries.size();
					for (int i = 0; i < count; i++) {
						this.message.noticeItems.add(entries
								.get(i));
					}
					this.message.noticeAdapter.notifyDataSetChanged();
					if (this.message.noticeRefreshing) {
						this.message.noticeRefreshing = false;
						this.message.noticeList.resetHeader();
					}
				} else if (this.message.noticeRefreshing) {
					this.message.noticeRefreshing = false;
					this.message.timerHandler
							.postDelayed(this.message.retryTask, 1000);
				}
				if (this.message.noticeLoadingMore) {
					this.message.noticeLoadingMore = false;
					this.message.noticeList.hideFooter();
				}
				if (this.message.noticePage == 0) {
					this.message.noticePage = 1;
				}

				if (this.message.noticePageCount == 0) {
					this.message.noticePageCount = 1;
				}

				if (this.message.noticePage > this.message.noticePageCount) {
					this.message.noticePage = this.message.noticePageCount;
				}
				if (this.message.noticePage == this.message.noticePageCount) {
					this.message.noticeList.getFooterView().setVisibility(
							View.GONE);
				} else {
					this.message.noticeList.getFooterView().setVisibility(
							View.VISIBLE);
				}
				if (this.message.noticeItems.size() == 0) {
					this.message.emptyText2
							.setText(R.string.appTheme_message_empty2);
					this.message.emptyLayout2.setVisibility(View.VISIBLE);
				} else {
					this.message.emptyLayout2.setVisibility(View.GONE);
				}
				break;
			case 4 :
				this.message.showDialog(this.message.DIALOG_ID_LOGIN);
				break;
			case AbsNetworkActivity.NETWORK_DISCONNET :
				Toast.makeText(this.message.getApplicationContext(),
						R.string.appTheme_net_error, Toast.LENGTH_SHORT).show();
				break;
			default :
				break;
		}
	}
}
