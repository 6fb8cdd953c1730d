/*
 * Caches the title, author and reply views of one PostListAdapter row, stored as that row's tag.
 */
package com.zaltenor.bbs;

import com.jalrelia.layout.EnhancedTextView;

final class PostViewHolder {
	final PostListAdapter adapter;
	EnhancedTextView titleView, authorView, repliesView;

	PostViewHolder(PostListAdapter adapter) {
		this.adapter = adapter;
	}
}
