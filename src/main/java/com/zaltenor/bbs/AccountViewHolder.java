/*
 * Caches the three text views of one account row so recycled rows skip findViewById lookups.
 */
package com.zaltenor.bbs;

import com.jalrelia.layout.EnhancedTextView;

final class AccountViewHolder {

	EnhancedTextView nameView;
	EnhancedTextView actionView;
	EnhancedTextView statusView;
	final BbsAccountAdapter adapter;

	AccountViewHolder(BbsAccountAdapter adapter) {
		this.adapter = adapter;
	}
}
