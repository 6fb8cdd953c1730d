/*
 * Handles a tap on a menu row by mapping its position to a screen or an action on
 * BottomPopupMenu's static activity. Positions 0, 3, 5 and 6 open fixed screens. Positions 1 and 2
 * open their screens only when logged in, and BbsAccount otherwise. Position 4 switches night mode
 * and refreshes the adapter so that row changes. Position 7 calls ActivityStack.finishAll. The
 * popup is dismissed whenever it is showing. An activity is started only when a target class was
 * chosen and it differs from the current activity's class.
 */
package com.jalrelia.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zaltenor.bbs.ActivityStack;
import com.zaltenor.bbs.BbsAccount;
import com.zaltenor.bbs.BbsCollection;
import com.zaltenor.bbs.BbsCustom;
import com.zaltenor.bbs.BbsForum;
import com.zaltenor.bbs.BbsMessage;
import com.zaltenor.bbs.BbsNearby;
import com.zaltenor.bbs.BbsSetting;
import com.jalrelia.cache.AppHelper;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final BottomPopupMenu menu;

	MenuItemClickListener(BottomPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Class cls = null;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (position) {
		default:
			break;
		case 0:
			cls = BbsForum.class;
			intent.setClass(BottomPopupMenu.activity, cls);
			// Only the forum (tab 0) and collection (tab 1) targets carry a "tab" extra; the other
			// targets get an empty bundle.
			bundle.putInt("tab", 0);
			break;
		case 1:
			if (AppHelper.isLogined(BottomPopupMenu.activity)) {
				cls = BbsMessage.class;
				intent.setClass(BottomPopupMenu.activity, cls);
			} else {
				cls = BbsAccount.class;
				intent.setClass(BottomPopupMenu.activity, cls);
			}
			break;
		case 2:
			if (AppHelper.isLogined(BottomPopupMenu.activity)) {
				cls = BbsNearby.class;
				intent.setClass(BottomPopupMenu.activity, cls);
			} else {
				cls = BbsAccount.class;
				intent.setClass(BottomPopupMenu.activity, cls);
			}
			break;
		case 3:
			cls = BbsCustom.class;
			intent.setClass(BottomPopupMenu.activity, cls);
			break;
		case 4:
			BottomPopupMenu.activity.changeNightNow();
			BottomPopupMenu.adapter.notifyDataSetChanged();
			break;
		case 5:
			cls = BbsCollection.class;
			intent.setClass(BottomPopupMenu.activity, cls);
			bundle.putInt("tab", 1);
			break;
		case 6:
			cls = BbsSetting.class;
			intent.setClass(BottomPopupMenu.activity, cls);
			break;
		case 7:
			ActivityStack.getInstance().finishAll();
			break;
		}

		if (BottomPopupMenu.popupWindow != null && BottomPopupMenu.popupWindow.isShowing())
			BottomPopupMenu.popupWindow.dismiss();
		// Tapping the entry for the screen already shown starts nothing.
		if (cls != null && BottomPopupMenu.activity.getClass() != cls) {
			intent.putExtras(bundle);
			// With FLAG_ACTIVITY_CLEAR_TOP, a target already in the task is brought forward with
			// the activities above it removed, so no duplicate is stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			BottomPopupMenu.activity.startActivity(intent);
		}
	}
}
