/*
 * A Runnable bound to one BbsChat instance; its run method takes no action.
 */
package com.zaltenor.bbs;

final class BbsChatRunnable implements Runnable {

	final BbsChat chat;

	BbsChatRunnable(BbsChat chat) {

		this.chat = chat;

	}

	public final void run() {
	}
}
