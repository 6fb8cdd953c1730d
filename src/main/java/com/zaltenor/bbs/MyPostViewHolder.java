/*
 * Caches the title, time and reply-count text views of one MyPostAdapter row, stored as that row's
 * tag.
 */
package com.zaltenor.bbs;

import com.jalrelia.layout.EnhancedTextView;

final class MyPostViewHolder {
	
	final MyPostAdapter adapter;
	
	MyPostViewHolder(MyPostAdapter adapter) {
		this.adapter = adapter;
	}
	
	EnhancedTextView titleView;
    EnhancedTextView timeView;
    EnhancedTextView repliesView;
}
