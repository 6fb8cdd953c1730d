/*
 * Holds the views of one skin row so SkinListAdapter looks them up once per inflated row and
 * reuses them through the view tag.
 */
package com.zaltenor.bbs;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalrelia.layout.EnhancedImageButton;
import com.jalrelia.layout.EnhancedTextView;

final class SkinViewHolder {
	final SkinListAdapter adapter;
	EnhancedImageButton button;
	ImageView icon;
	ProgressBar progress;
	EnhancedTextView title;
	
	SkinViewHolder(SkinListAdapter skinListAdapter) {
		this.adapter = skinListAdapter;
	}

}
