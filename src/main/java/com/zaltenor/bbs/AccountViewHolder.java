package com.zaltenor.bbs;

import com.jalrelia.layout.EnhancedTextView;

/**
 * Keeps a row's three text views so recycled rows skip findViewById.
 */
final class AccountViewHolder {

	EnhancedTextView nameView;
	EnhancedTextView actionView;
	EnhancedTextView statusView;
	final BbsAccountAdapter adapter;

	private AccountViewHolder(BbsAccountAdapter adapter) {
		this.adapter = adapter;
	}

	AccountViewHolder(BbsAccountAdapter adapter, byte b) {
		this(adapter);
	}
}
