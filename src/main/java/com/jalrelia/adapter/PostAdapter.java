/*
 * Turns a list of MenuItem chat messages into ListView rows, choosing a left or right bubble
 * layout for each message. getViewTypeCount and getItemViewType split the rows into two kinds by
 * isEnabled, so a recycled view always already has the layout its message needs. getView then
 * fills in the time, name and text, and an avatar whose URL is built from the app's avatar
 * template and the sender's uid. It shows a spinner while position is 1 and restyles the row for
 * night mode.
 */
package com.jalrelia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.AsyncImageView;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.MenuItem;
import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;

import java.util.List;

/**
 * Chat bubbles. Each MenuItem holds the send time in seconds (title), the text with <br> line
 * breaks (subtitle), the sender's uid (value) and name (key), whether the other party sent it
 * (enabled: left bubble, else right) and position 1 while it is still being sent.
 */
public final class PostAdapter extends BaseAdapter {
	private final Context context;
	private final List messages;
	private final LayoutInflater inflater;

	public PostAdapter(Context context, List messages) {
		this.context = context;
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a left bubble and 1 a right one; because the ListView recycles views only
		// within a type, getView needs to inflate only when convertView is null.
		return ((MenuItem) messages.get(position)).isEnabled() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem message = (MenuItem) messages.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(message.isEnabled() ? R.layout.listitem_chat_left
					: R.layout.listitem_chat_right, null);
		}
		EnhancedTextView timeView = (EnhancedTextView) convertView.findViewById(R.id.bbs_chat_item_datatime);
		EnhancedTextView nameView = (EnhancedTextView) convertView.findViewById(R.id.bbs_chat_item_username);
		EnhancedTextView contentView = (EnhancedTextView) convertView.findViewById(R.id.bbs_chat_item_chatcontent);
		AsyncImageView avatar = (AsyncImageView) convertView.findViewById(R.id.bbs_chat_item_headicon);
		timeView.setText(AppHelper.formatTime(message.getTitle()));
		nameView.setText(message.getKey() == null ? "" : message.getKey());
		contentView.setText(Html.fromHtml(message.getSubtitle()));
		// The uid is filled into the template held by the application's settings store, and the
		// same uid is passed to loadImage together with the URL.
		String avatarUrl = AppHelper.fillUidTemplate(((BbsApplication) context.getApplicationContext())
				.getSettingsStore().getAvatarTemplate(), message.getValue());
		avatar.loadImage(avatarUrl, message.getValue());
		convertView.findViewById(R.id.bbs_chat_item_progress).setVisibility(
				message.getPosition() == 1 ? View.VISIBLE : View.GONE);

		boolean night = AppHelper.isNightMode(context);
		timeView.applyStyle(night, 3);
		nameView.applyStyle(night, 3);
		contentView.applyStyle(night, 0);
		contentView.applyFont();
		return convertView;
	}
}
