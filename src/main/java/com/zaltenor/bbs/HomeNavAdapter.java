package com.zaltenor.bbs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.layout.EnhancedTextView;

/**
 * Adapter for the navigation grid. The count comes from dayIcons, so labels and nightIcons need at
 * least as many entries or getView indexes past their end.
 */
final class HomeNavAdapter extends BaseAdapter {
	private Context context;
	private String[] labels;
	private Resources resources;
	final BbsHome home;
	private LayoutInflater inflater;
	/**
	 * Index i is the icon for entry i + 1. The skin lookup below builds the same name: position 2
	 * asks for "ic_nav3_day".
	 */
	private int[] dayIcons = new int[]{R.drawable.ic_nav1_day, R.drawable.ic_nav2_day,
			R.drawable.ic_nav3_day, R.drawable.ic_nav4_day, R.drawable.ic_nav5_day,
			R.drawable.ic_nav6_day, R.drawable.ic_nav7_day, R.drawable.ic_nav8_day};
	private int[] nightIcons = new int[]{R.drawable.ic_nav1_night,
			R.drawable.ic_nav2_night, R.drawable.ic_nav3_night, R.drawable.ic_nav4_night,
			R.drawable.ic_nav5_night, R.drawable.ic_nav6_night, R.drawable.ic_nav7_night,
			R.drawable.ic_nav8_night};

	/**
	 * Constructor
	 *
	 * @param context
	 *             The current context
	 */
	public HomeNavAdapter(BbsHome bbsHome, Context context) {
		this.home = bbsHome;
		this.context = context;
		this.resources = context.getResources();
		this.labels = this.resources
				.getStringArray(R.array.appNavigationMenus);
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 *
	 * @return Count of items.
	 */
	@Override
	public final int getCount() {
		// The count is fixed at eight and does not depend on the label array.
		return this.dayIcons.length;
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 *
	 * @param position
	 *             Position of the item whose data we want within the adapter's
	 *             data set.
	 * @return The data at the specified position.
	 */
	@Override
	public final Object getItem(int position) {
		// Returns the position itself, not a label or icon.
		return position;
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 *
	 * @param position
	 *             The position of the item within the adapter's data set whose
	 *             row id we want.
	 * @return The id of the item at the specified position.
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 *
	 * @param position
	 *             The position of the item within the adapter's data set of the
	 *             item whose view we want.
	 * @param convertView
	 *             The old view to reuse, if possible. Note: You should check
	 *             that this view is non-null and of an appropriate type before
	 *             using. If it is not possible to convert this view to display
	 *             the correct data, this method can create a new view.
	 * @param parent
	 *             The parent that this view will eventually be attached to
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		EnhancedTextView holder;
		// The label and icon set on a new view are overwritten below on every call. The tag holds
		// the text view itself rather than a holder object.
		if (null == convertView) {
			convertView = inflater
					.inflate(R.layout.home_menu_item, null);
			EnhancedTextView titleView = (EnhancedTextView) convertView
					.findViewById(R.id.home_menu_item_text);
			Drawable drawable = this.resources
					.getDrawable(this.dayIcons[position]);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			titleView.setText(labels[position]);
			titleView.setCompoundDrawables(null, drawable, null, null);
			convertView.setTag(titleView);
			holder = titleView;
		} else {
			holder = (EnhancedTextView) convertView.getTag();
		}

		// An empty skin name selects the built-in day drawables. Night mode takes precedence over
		// any skin.
		boolean defaultSkin = AppHelper.getSkins(context).equals("");
		boolean isNightTheme = AppHelper.isNightMode(context);
		Drawable drawable;
		if (isNightTheme) {
			drawable = resources.getDrawable(nightIcons[position]);
			convertView.setBackgroundResource(R.drawable.bg_navitem_night);
		} else if (defaultSkin) {
			drawable = this.resources
					.getDrawable(this.dayIcons[position]);
			convertView.setBackgroundResource(R.drawable.bg_navitem_day);
		} else {
			// Asks the skin package for "ic_nav" + (position + 1) + "_day", passing the built-in
			// day icon as the default. The background is looked up the same way.
			drawable = CacheManager.getInstance().loadDrawable(
					context,
					home.app.getSkinsPath(), "ic_nav"
							+ (position + 1) + "_day",
					this.dayIcons[position]);
			convertView
					.setBackgroundDrawable(CacheManager.getInstance().loadDrawable(
							context,
							home.app.getSkinsPath(),
							"bg_navitem_day_dw", R.drawable.bg_navitem_day));
		}

		holder.applyStyle(isNightTheme, 1);
		// Bounds must be set before setCompoundDrawables, which draws with the drawable's current
		// bounds.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		holder.setCompoundDrawables(null, drawable, null, null);
		holder.applyFont();
		String customName = AppHelper.getCustomModeName(context);
		String customUrl = AppHelper.getCustomModeUrl(context);
		// Only position 6, the seventh entry, can show the custom mode name. This happens only
		// when both the name and the url are non-null and non-empty.
		if (customName == null || customUrl == null || customName.equals("")
				|| customUrl.equals("") || 6 != position) {
			holder.setText(labels[position]);
		} else {
			holder.setText(customName);
		}

		return convertView;
	}
}
