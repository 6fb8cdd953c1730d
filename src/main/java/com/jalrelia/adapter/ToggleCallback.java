package com.jalrelia.adapter;

/**
 * Told when a wheel starts scrolling (select) and when it comes to rest (deselect).
 */
public interface ToggleCallback {
	public void select();

	public void deselect();
}
