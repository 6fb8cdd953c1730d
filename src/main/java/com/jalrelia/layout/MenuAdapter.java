/*
 * Supplies the eight rows of a menu, one for each entry in icons, with labels taken from the
 * menu_names array by position. getView inflates a row once and keeps its text view in the tag for
 * reuse. It then sets this position's label and its top icon. Position 4 is a day/night switch
 * whose icon and text depend on the current mode, so calling notifyDataSetChanged after a mode
 * change redraws that row. getItem and getItemId both return the position itself.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrelia.cache.AppHelper;
import com.zaltenor.bbs.R;

final class MenuAdapter extends BaseAdapter {
	private Context context;
	private String[] labels;
	/**
	 * The order here fixes each row's position, and MenuItemClickListener's switch depends on it.
	 * Icon 4 is menu_day, which the night-mode case reuses.
	 */
	private int[] icons = new int[] { R.drawable.menu_forum,
			R.drawable.menu_message, R.drawable.menu_people,
			R.drawable.menu_custom, R.drawable.menu_day,
			R.drawable.menu_fav, R.drawable.menu_setting, R.drawable.menu_exit };

	public MenuAdapter(Context context) {
		this.context = context;
		labels = context.getResources().getStringArray(R.array.menu_names);
	}

	@Override
	public int getCount() {
		// The count comes from icons, so menu_names needs at least eight entries or
		// labels[position] throws.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		EnhancedTextView text;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.menu_item,
					null);
			view.setBackgroundColor(Color.TRANSPARENT);
			text = (EnhancedTextView) view.findViewById(R.id.item_text);
			int color = context.getResources().getColor(R.color.csl_gray);
			text.setTextColor(color);
			view.setTag(text);
		} else {
			text = (EnhancedTextView) view.getTag();
		}
		// A recycled row gets this position's icon and label. setCompoundDrawables draws with the
		// bounds as set, so they are set to the intrinsic size first.
		Drawable icon = context.getResources().getDrawable(icons[position]);
		text.setText(labels[position]);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(),
				icon.getIntrinsicHeight());
		text.setCompoundDrawables(null, icon, null, null);
		// Row 4 shows the mode a tap would switch to. In night mode that is the menu_day icon with
		// the day_mode text; otherwise it is the menu_night icon with the normal label.
		if (position == 4) {
			if (AppHelper.isNightMode(context)) {
				icon = context.getResources().getDrawable(icons[position]);
				text.setText(R.string.day_mode);
			} else {
				icon = context.getResources().getDrawable(R.drawable.menu_night);
				text.setText(labels[position]);
			}
			icon.setBounds(0, 0, icon.getIntrinsicWidth(),
					icon.getIntrinsicHeight());
			text.setCompoundDrawables(null, icon, null, null);
		}

		return view;
	}
}
