package com.zaltenor.bbs;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.AsyncImageView;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.UserProfile;
import com.jalrelia.model.ValueEntry;

import java.util.ArrayList;

/**
 * One adapter class serves both tabs. Mode 0 binds UserProfile items, and any other mode binds
 * ValueEntry items. The items list must match the mode, or the cast in getView fails.
 */
final class MessageListAdapter extends BaseAdapter {
	int mode;
	ArrayList items;
	final BbsMessage message;

	public MessageListAdapter(BbsMessage message, ArrayList<?> items, int mode) {
		this.message = message;
		this.items = items;
		this.mode = mode;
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
	 *            Position of the item whose data we want within the adapter's
	 *            data set.
	 * @return The data at the specified position.
	 */
	@Override
	public final Object getItem(int position) {
		// Returns the position, not the item.
		return position;
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set whose
	 *            row id we want.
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
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageItemHolder holder;
		View view;
		// A new row keeps its frame, image and three text views in an ImageItemHolder tag.
		// Recycled rows reuse it.
		if (convertView == null) {
			holder = new ImageItemHolder(this);
			view = message.inflater.inflate(R.layout.message_list_item, null);
			holder.frame = (FrameLayout) view
					.findViewById(R.id.message_list_frame);
			holder.image = (AsyncImageView) view
					.findViewById(R.id.message_list_icon);
			holder.titleView = (EnhancedTextView) view
					.findViewById(R.id.message_list_text_1);
			holder.summaryView = (EnhancedTextView) view
					.findViewById(R.id.message_list_text_2);
			holder.timeView = (EnhancedTextView) view
					.findViewById(R.id.message_list_text_3);
			view.setTag(holder);
		} else {
			holder = (ImageItemHolder) convertView.getTag();
			view = convertView;
		}

		Resources res = message.getResources();
		boolean isNightTheme = AppHelper.isNightMode(message);
		if (this.mode == 0) {
			UserProfile profile = (UserProfile) items.get(position);
			holder.summaryView.applyStyle(isNightTheme, 0);
			holder.titleView.applyStyle(isNightTheme, 3);
			holder.timeView.applyStyle(isNightTheme, 3);
			// Frame child 1 is shown only for enabled profiles. The summary color is changed only
			// outside night mode.
			if (profile.isEnabled()) {
				holder.frame.getChildAt(1).setVisibility(View.VISIBLE);
				if (!AppHelper.isNightMode(message.getApplicationContext())) {
					holder.summaryView.setTextColor(Color.BLACK);
				}
			} else {
				holder.frame.getChildAt(1).setVisibility(View.GONE);
				if (!AppHelper.isNightMode(message.getApplicationContext())) {
					holder.summaryView
							.setTextColor(2131296264);
				}

			}

			String detail;
			String subject = profile.getUrl();
			String summary = profile.getEmail();
			String author = profile.getName();
			String caption = message.getResources().getString(
					R.string.appTheme_message_caption);
			String separator = message.getResources().getString(
					R.string.appTheme_message_separator);
			String authorEnd = message.getResources().getString(
					R.string.appTheme_message_authorEnd);
			// Picks the other party. If getAvatarUrl equals the user's uid, getName is the author
			// and the caption is the detail. If getName equals the uid, getAvatarUrl is the author
			// and the caption becomes the subject. Otherwise the summary is the detail.
			if (profile.getAvatarUrl().equals(message.app.getUserStore().getValue())) {
				author = profile.getName();
				detail = caption;
			} else if (profile.getName()
					.equals(message.app.getUserStore().getValue())) {
				author = profile.getAvatarUrl();
				subject = caption;
				detail = summary;
			} else {
				detail = summary;
			}
			// The key is the chosen author. A later row with the same author replaces the stored
			// getId.
			message.plidByUid.put(author, profile.getId());
			holder.titleView.setText(subject + separator + detail + authorEnd);
			// The avatar key is the configured template filled with the author. It is set on every
			// bind, so a recycled image view gets this row's key, not the previous row's.
			String key = AppHelper.fillUidTemplate(message.app.getSettingsStore()
					.getAvatarTemplate(), author);
			holder.image.setPendingKey(key);
			holder.image.loadImage(key, author);
			holder.summaryView.setText(profile.getSignature());
			holder.timeView.setText(AppHelper.formatTime(profile
					.getCategory()));
		} else {
			ValueEntry entry = (ValueEntry) this.items
					.get(position);
			String uid = entry.getValue();
			// In notice mode the avatar key is built from the entry's uid in the same way.
			String key = AppHelper.fillUidTemplate(this.message.app.getSettingsStore()
					.getAvatarTemplate(), uid);
			holder.image.setPendingKey(key);
			holder.image.loadImage(key, uid);
			holder.titleView.setText(entry.getKey() + "  ");
			holder.titleView.setTextSize(18);
			holder.summaryView.setTextSize(12);
			holder.summaryView.setTextColor(res
					.getColor(R.color.appTheme_text_color));
			// The summary is the friend_add text followed by the entry's formatted time.
			holder.summaryView.setText(message.getResources().getString(
					R.string.appTheme_friend_add)
					+ AppHelper.formatTime(entry.getData()));
			holder.summaryView.applyStyle(isNightTheme, 3);
			holder.titleView.applyStyle(isNightTheme, 0);
			holder.timeView.applyStyle(isNightTheme, 3);
		}

		((EnhancedRelativeLayout) view).applyTheme(isNightTheme, 15);
		// Theme and fonts are applied after binding in both modes, and the row root must be an
		// EnhancedRelativeLayout.
		holder.titleView.applyFont();
		holder.summaryView.applyFont();
		holder.timeView.applyFont();

		return view;
	}
}
