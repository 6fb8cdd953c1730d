package com.jalrelia.adapter;

/**
 * Told when a wheel's selected item changes.
 */
public interface Refreshable {
	public void refresh();
}
