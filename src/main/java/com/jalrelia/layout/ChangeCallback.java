/*
 * Declares one no-argument callback method, onTriggered, that returns nothing.
 */
package com.jalrelia.layout;

public abstract interface ChangeCallback {
	public abstract void onTriggered();
}
