package com.zaltenor.bbs;

/**
 * 刷新帖子列表
 */
final class PostsRefreshTask implements Runnable {
	/**
	 * Lets enableRefresh be posted to a handler as a Runnable.
	 */
	final BbsPosts posts;

	PostsRefreshTask(BbsPosts posts) {
		this.posts = posts;
	}
	
	@Override
	public final void run() {
		posts.enableRefresh();
	}
}
