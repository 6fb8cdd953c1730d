/*
 * Dismisses BottomPopupMenu's popup when the menu key is pressed down and consumes that event.
 * Every other key event is left unhandled.
 */
package com.jalrelia.layout;

import android.view.KeyEvent;
import android.view.View;

final class PopupKeyListener implements View.OnKeyListener {
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) 
			{
			BottomPopupMenu.popupWindow.dismiss();
			return true;
		} else{
			return false;
		}
	}
}
