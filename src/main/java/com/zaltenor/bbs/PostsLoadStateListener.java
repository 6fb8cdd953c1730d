package com.zaltenor.bbs;

import com.jalrelia.adapter.ToggleCallback;

final class PostsLoadStateListener implements ToggleCallback {
	
	final BbsPosts posts;
	
	PostsLoadStateListener(BbsPosts posts) {
		this.posts = posts;
	}
	
	@Override
	public final void select() {
		posts.pageChanging = true;
	}
	
	@Override
	public final void deselect() {
		// Clears the block set by select, then fills the page input once.
		posts.pageChanging = false;
		posts.updatePageInput();
	}
}
