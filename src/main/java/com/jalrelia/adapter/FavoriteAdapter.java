package com.jalrelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.OrderedEntryMap;
import com.jalrelia.model.ThreadItem;
import com.zaltenor.bbs.R;

import java.util.List;

/**
 * Board rows (ThreadItem: title = fid, author = name, date = threads, content = posts) with a
 * star that follows or unfollows the board. Followed boards live in the shared OrderedEntryMap,
 * keyed by fid; the screen writes new follows when it pauses, and an unfollow is written at once.
 * tab 1 lists the followed boards themselves, so an unfollowed row leaves that list.
 */
public final class FavoriteAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context context;
	private final List items;
	private final OrderedEntryMap followed;
	private final int tab;
	private final LayoutInflater inflater;

	public FavoriteAdapter(Context context, List items, OrderedEntryMap followed, int tab) {
		this.context = context;
		this.items = items;
		this.followed = followed;
		this.tab = tab;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_plate, null);
		}
		ThreadItem item = (ThreadItem) items.get(position);
		EnhancedTextView titleView = (EnhancedTextView) convertView.findViewById(R.id.plate_list_item_title);
		EnhancedTextView countView = (EnhancedTextView) convertView.findViewById(R.id.plate_list_item_theme_reply);
		CheckBox star = (CheckBox) convertView.findViewById(R.id.plate_list_item_collection);
		titleView.setText(item.getAuthor());
		countView.setText(item.getDate() + " / " + item.getContent());
		star.setTag(item);
		star.setChecked(followed.containsKey(item.getTitle()));
		star.setOnClickListener(this);

		boolean night = AppHelper.isNightMode(context);
		((EnhancedRelativeLayout) convertView).applyTheme(night, 15);
		titleView.applyStyle(night, 0);
		countView.applyStyle(night, 3);
		titleView.applyFont();
		countView.applyFont();
		return convertView;
	}

	@Override
	public void onClick(View star) {
		ThreadItem item = (ThreadItem) star.getTag();
		if (((CheckBox) star).isChecked()) {
			item.setCategory(AppHelper.currentTimeSeconds() + "");
			followed.addEntry(item.getTitle(), item);
		} else {
			followed.removeEntry(item.getTitle());
			new DatabaseManager(context).updateForumCollect(item.getTitle(), false, null);
			if (tab == 1) {
				items.remove(item);
			}
		}
		notifyDataSetChanged();
	}
}
