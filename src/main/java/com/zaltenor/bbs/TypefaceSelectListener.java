/*
 * Saves the font chosen in the list and reapplies typefaces, but only when the choice differs from
 * the stored one.
 */
package com.zaltenor.bbs;

import android.view.View;
import android.widget.AdapterView;

import com.jalrelia.cache.AppHelper;

final class TypefaceSelectListener implements AdapterView.OnItemSelectedListener {
	final BbsSetting setting;

	TypefaceSelectListener(BbsSetting bbsSetting) {
		this.setting = bbsSetting;
	}

	@Override
	public final void onItemSelected(AdapterView adapterView, View view,
			int position, long id) {
		// The position indexes fontList directly, so the list must follow the same order as the
		// spinner entries.
		String fontSelected = (String) setting.fontList.get(position);
		String currentFont = AppHelper.getTypeface(setting);
		// A spinner also reports its initial selection, and this check keeps that from reapplying
		// the current font.
		if (!currentFont.equals(fontSelected)) {
			AppHelper.setTypeface(setting, fontSelected);
			setting.changeTypeface();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView adapterView) {
	}
}
