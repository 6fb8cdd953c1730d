/*
 * Refreshable hook through which BbsPosts' list refreshes keep the page number input current.
 */
package com.zaltenor.bbs;

import com.jalrelia.adapter.Refreshable;

final class PostsScrollListener implements Refreshable {
	
	final BbsPosts posts;
	
	PostsScrollListener(BbsPosts posts) {
		this.posts = posts;
	}
	
	@Override
	public final void refresh() {
		// Skips updatePageInput while PostsLoadStateListener has pageChanging set.
		if (!posts.pageChanging) {
		    posts.updatePageInput();
		}
	}
}
