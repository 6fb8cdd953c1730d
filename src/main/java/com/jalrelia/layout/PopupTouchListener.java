/*
 * Dismisses BottomPopupMenu's popup on a touch outside it. It returns false for every event, so it
 * never consumes one.
 */
package com.jalrelia.layout;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			BottomPopupMenu.popupWindow.dismiss();
			return false;
		} else{
			return false;
		}
	}
}
