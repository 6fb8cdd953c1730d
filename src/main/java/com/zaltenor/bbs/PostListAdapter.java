package com.zaltenor.bbs;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

/**
 * Reads the list it was given on every call. Changes to that list show after notifyDataSetChanged.
 */
final class PostListAdapter extends BaseAdapter {
	private ArrayList<UserInfo> items;
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	final SuperActivity home;

	/**
	 * Constructor
	 *
	 * @param context
	 *             The current context
	 */
	public PostListAdapter(SuperActivity activity, Context context,
			ArrayList<UserInfo> allItems) {
		this.items = allItems;
		this.home = activity;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resources = context.getResources();
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 *
	 * @return Count of items.
	 */
	@Override
	public final int getCount() {
		return this.items.size();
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
	public Object getItem(int position) {
		// Returns the position, not the UserInfo. Click handling reads the item from BbsPosts.postList.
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
		PostViewHolder holder;
		// The item is read before any view work, so a position outside the list throws before
		// inflating.
		UserInfo info = items.get(position);
		View view;
		// A new row stores its three text views in a PostViewHolder tag, and recycled rows take
		// them from there.
		if (convertView == null) {
			holder = new PostViewHolder(this);
			view = inflater.inflate(R.layout.home_list_item, null);
			holder.titleView = (EnhancedTextView) view.findViewById(R.id.home_list_text_1);
			holder.authorView = (EnhancedTextView) view.findViewById(R.id.home_list_text_2);
			holder.repliesView = (EnhancedTextView) view.findViewById(R.id.home_list_text_3);
			view.setTag(holder);
		} else {
			holder = (PostViewHolder) convertView.getTag();
			view = convertView;
		}

		// The title is getUrl trimmed. The second line is getAvatar, two spaces, then the
		// formatted getGroup. The third line is getLevel followed by the reply suffix.
		String title = new StringBuilder().append(info.getUrl()).toString();
		String time = AppHelper.formatTime(info.getGroup());
		String reply = new StringBuilder().append(info.getLevel())
				.append(resources.getString(R.string.appTheme_reply)).toString();
		holder.titleView.setText(title.trim());
		holder.authorView.setText(info.getAvatar() + "  " + time);
		holder.repliesView.setText(reply);
		// Theme and styles are reapplied on every bind because a recycled row may carry the other
		// mode's look. The row root must be an EnhancedRelativeLayout for the cast.
		boolean isNightTheme = AppHelper.isNightMode(context);
		((EnhancedRelativeLayout) view).applyTheme(isNightTheme, 15);
		holder.titleView.applyStyle(isNightTheme, 0);
		holder.authorView.applyStyle(isNightTheme, 3);
		holder.repliesView.applyStyle(isNightTheme, 3);
		// Fonts are applied only when home.canFontChange is set.
		if (this.home.canFontChange) {
			holder.titleView.applyFont();
			holder.authorView.applyFont();
			holder.repliesView.applyFont();
		}
		return view;
	}
}
