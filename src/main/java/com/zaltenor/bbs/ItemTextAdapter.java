/*
 * ArrayAdapter for settings rows that pairs a fixed label with each item's text and colours the
 * label for night or day mode.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.EnhancedTextView;

import java.util.List;

final class ItemTextAdapter extends ArrayAdapter {
	 final BbsSetting setting;
	private Context context;
	private LayoutInflater inflater;
	private List items;

	public ItemTextAdapter(BbsSetting bbsSetting, Context context,
			List objects) {
		super(context, R.layout.list_item_text, objects);
		this.setting = bbsSetting;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when the list offers no recycled view; recycled rows are
			// refilled below.
			convertView = this.inflater.inflate(R.layout.list_item_text, null);
		}

		EnhancedTextView tag = (EnhancedTextView) convertView
				.findViewById(R.id.tag_name);
		EnhancedTextView textView = (EnhancedTextView) convertView
				.findViewById(R.id.text);
		// Every row gets the same label string, whatever its position.
		tag.setText(R.string.set_cache_size);
		tag.applyFont();
		// Items are cast to CharSequence, so the list must hold strings or other CharSequence
		// values.
		textView.setText((CharSequence) this.items.get(position));
		textView.applyFont();

		Resources res = this.context.getResources();
		// The colour is set on every call because a recycled row may still carry the other mode's
		// colour; only the label is recoloured.
		if (AppHelper.isNightMode(this.context)) {
			tag.setTextColor(res.getColor(R.color.night_lv_fc));

		} else {
			tag.setTextColor(res.getColor(R.color.day_lv_fc));

		}
		return convertView;
	}
}
