/*
 * Caches the avatar image and the name and distance text views of one NearbyAdapter row, kept as
 * that row's tag.
 */
package com.zaltenor.bbs;

import com.jalrelia.layout.AsyncImageView;
import com.jalrelia.layout.EnhancedTextView;

final class NearbyViewHolder {
	
	final NearbyAdapter adapter;
	
	NearbyViewHolder(NearbyAdapter adapter) {
		this.adapter = adapter;
	}
	
	AsyncImageView avatar;
    EnhancedTextView nameView;
    EnhancedTextView distanceView;
}
