/*
 * Caches a frame, an async image and three text views for one image-style message list item, with
 * the MessageListAdapter that created it.
 */
package com.zaltenor.bbs;

import android.widget.FrameLayout;

import com.jalrelia.layout.AsyncImageView;
import com.jalrelia.layout.EnhancedTextView;

final class ImageItemHolder {
	
	final MessageListAdapter owner;
	
	ImageItemHolder(MessageListAdapter owner) {
		this.owner = owner;
	}
	
	FrameLayout frame;
    AsyncImageView image;
    EnhancedTextView titleView;
    EnhancedTextView summaryView;
    EnhancedTextView timeView;
}
