/*
 * Caches the name and action views of one account row so that a recycled row skips repeated
 * lookups.
 */
package com.jalrelia.layout;

final class AccountViewHolder 
{
	final AccountListAdapter adapter;

	EnhancedTextView nameText;
	EnhancedTextView actionButton;
	
	AccountViewHolder(AccountListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
}
