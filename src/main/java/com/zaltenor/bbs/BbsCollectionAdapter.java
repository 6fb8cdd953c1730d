/*
 * Feeds the collection list from UserInfo items. getView reuses rows through PanelHolder and shows
 * each item's url as the title and its note formatted as a local time. It binds a
 * CollectionDeleteListener to the action button, which is hidden when mode is 1. Night mode and
 * fonts are reapplied on every bind.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

final class BbsCollectionAdapter extends BaseAdapter {

	final BbsCollection collection;
	/**
	 * Opened with the adapter's context when the adapter is constructed.
	 */
	DatabaseManager database;
	ArrayList items;

	/** the context */
	Context context;

	/** collection mode */
	int mode;
	private LayoutInflater inflater;

	public BbsCollectionAdapter(BbsCollection collection,
			Context context, ArrayList items, int mode) {

		this.collection = collection;
		this.items = items;
		this.context = context;
		this.mode = mode;
		database = new DatabaseManager(context);
		inflater = LayoutInflater.from(context);

	}

	@Override
	public final int getCount() {

		return items.size();

	}

	@Override
	public final Object getItem(int position) {

		// Returns the position; the UserInfo itself is read from items.
		return position;

	}

	@Override
	public final long getItemId(int position) {

		return position;

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		final UserInfo item = (UserInfo) items.get(position);
		final PanelHolder holder;
		final View itemView;
		String titleStr = "";
		boolean nightMode;

		if (convertView == null) {

			holder = new PanelHolder(this);
			itemView = inflater.inflate(R.layout.activity_collection_row, null);
			holder.titleView = (EnhancedTextView) itemView
					.findViewById(R.id.tv_collection_title);
			holder.subtitleView = (EnhancedTextView) itemView
					.findViewById(R.id.tv_collection_subtitle);
			holder.countView = (EnhancedTextView) itemView
					.findViewById(R.id.tv_collection_count);
			holder.actionButton = (Button) itemView
					.findViewById(R.id.btn_collection_action);

			itemView.setTag(holder);
		} else {

			itemView = convertView;
			holder = (PanelHolder) itemView.getTag();

		}

		// Concatenating with "" turns a null url into the text "null" instead of throwing; trim
		// then removes outer whitespace.
		titleStr = "" + item.getUrl();
		holder.titleView.setText(titleStr.trim());

		holder.subtitleView.setText(collection.getResources().
				getString(R.string.label_time_local)
				+ AppHelper.formatTime(item.getNote()));

		// The count field is always blank for collection rows.
		holder.countView.setText("");
		// Rebound on each call so that a recycled row deletes its current item, not the one it
		// showed before.
		holder.actionButton.setOnClickListener(new CollectionDeleteListener(this,
				item));

		if (mode == 1) {
			holder.actionButton.setVisibility(View.GONE);
		}

		// Read on every bind, so rows follow the current night mode setting as they are redrawn.
		nightMode = AppHelper.isNightMode(context);

		holder.titleView.applyStyle(nightMode, 0);

		((EnhancedRelativeLayout) itemView).applyTheme(nightMode, 0xF);

		holder.subtitleView.applyStyle(nightMode, 3);

		holder.titleView.applyFont();
		holder.subtitleView.applyFont();

		return itemView;

	}

}
