/*
 * Callback pair a dialog can use to report its positive and negative choices.
 */
package com.jalrelia.layout;

public interface DialogActionListener {

	public void onPositive();
	
	public void onNegative();
	
}
