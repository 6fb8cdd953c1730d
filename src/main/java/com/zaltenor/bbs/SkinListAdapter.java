/*
 * Adapter for both skin pages, chosen by mode. Mode 0 lists local skins with their drawable and a
 * check icon on the applied one. Any other mode lists online skins: download state comes from the
 * static map, progress from the item's selected flag and position, and the preview is loaded from
 * the item's URL. Row views are kept in a SkinViewHolder stored as the row's tag.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalrelia.layout.EnhancedImageButton;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.ForumItem;

import java.util.ArrayList;

final class SkinListAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, so the owner changes it and then calls notifyDataSetChanged.
	 */
	private ArrayList items;
	private int mode;
	private LayoutInflater inflater;
	final BbsSkins skins;
	
	public SkinListAdapter(BbsSkins bbsSkins, Context context, ArrayList items, int mode) {
		super();
		this.skins = bbsSkins;
		this.items = items;
		this.mode = mode;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return this.items.size();
	}

	/**
	 * Returns the boxed position, not the skin item.
	 */
	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SkinViewHolder holder;
		ForumItem skin = (ForumItem) this.items.get(position);
		// The holder is built once per inflated row and stored as its tag, so recycled rows skip
		// the view lookups.
		if (convertView == null) {
			holder = new SkinViewHolder(this);
			convertView = this.inflater.inflate(R.layout.list_item, null);
			holder.button = (EnhancedImageButton) convertView
					.findViewById(R.id.button);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (EnhancedTextView) convertView.findViewById(R.id.name);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.fp);
			convertView.setTag(holder);
		} else {
			holder = (SkinViewHolder) convertView.getTag();
		}
		if (this.mode == 0) {
			holder.title.setText(skin.getTag());
			holder.button.setImageDrawable(skin.getIcon());

			// isVisible marks the applied skin: ApplySkinRunnable sets it, and SkinsMessageHandler
			// sets it on the default skin.
			if (skin.isVisible())
				holder.icon.setVisibility(View.VISIBLE);
			else
				holder.icon.setVisibility(View.GONE);

		} else {
			// A name in the map means its download finished: the done icon shows and the button
			// stops taking clicks.
			if (BbsSkins.sDownloadTasks.containsKey(skin.getName())) {
				skin.setEnabled(true);
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.as_btn_download_ok);
				holder.button.setClickable(false);
			} else {
				skin.setEnabled(false);
				holder.icon.setVisibility(View.GONE);
				holder.button.setClickable(true);
			}

			// Selected means a download is running; position is the 0 to 100 percentage written by
			// DownloadSkinTask.
			if (skin.isSelected()) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setProgress(skin.getPosition());
			} else {
				holder.progress.setVisibility(View.INVISIBLE);
				// Reset to 0 because a recycled row may still show another item's progress.
				holder.progress.setProgress(0);
			}

			holder.title.setText(skin.getTag());
			holder.button.loadImage(skin.getUrl(), skin.getName());
		}
		return convertView;
	}
}
