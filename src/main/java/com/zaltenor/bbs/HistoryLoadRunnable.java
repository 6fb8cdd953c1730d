package com.zaltenor.bbs;

import android.os.Message;

import java.util.ArrayList;

final class HistoryLoadRunnable implements Runnable {
	final BbsHistory history;

	HistoryLoadRunnable(BbsHistory bbsHistory) {
		history = bbsHistory;
	}

	/**
	 * Starts executing the active part of the class' code. This method is called
	 * when a thread is started that has been created with a class which
	 * implements {@code Runnable}.
	 */
	@Override
	public final void run() {
		// Passes the query result to the handler as message 1. The list and page widgets are
		// updated there.
		ArrayList entries = history.dbHelper
				.getPostList(1);
		Message message = new Message();
		message.what = 1;
		message.obj = entries;
		history.handler.sendMessage(message);
	}
}
