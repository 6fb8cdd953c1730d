/*
 * Caches a button and three text views for a view built by BbsCollectionAdapter, keeping a
 * reference to that adapter.
 */
package com.zaltenor.bbs;

import android.widget.Button;

import com.jalrelia.layout.EnhancedTextView;

final class PanelHolder {
	final BbsCollectionAdapter owner;
	Button actionButton;
	EnhancedTextView titleView, countView, subtitleView;

	PanelHolder(BbsCollectionAdapter adapter) {
		this.owner = adapter;
	}
}
