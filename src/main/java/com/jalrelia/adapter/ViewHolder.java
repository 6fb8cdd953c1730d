/*
 * Caches a post row's three text views and action button as the row's tag, so recycled rows skip
 * the lookups.
 */
package com.jalrelia.adapter;

import android.widget.Button;

import com.jalrelia.layout.EnhancedTextView;

final class ViewHolder {

	EnhancedTextView titleView;
	EnhancedTextView infoView;
	EnhancedTextView extraView;
	Button actionButton;
	final PostListAdapter adapter;

	ViewHolder(PostListAdapter adapter){
		super();
		this.adapter = adapter;
	
	}
	
}
