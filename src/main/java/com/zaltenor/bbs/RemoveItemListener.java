/*
 * Confirm-button listener for deletion. In adapter mode 0 it resets the item's stored post state
 * through the database and removes the item from the adapter's list; in every mode it then
 * refreshes the adapter.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;

final class RemoveItemListener implements DialogInterface.OnClickListener {

	final CollectionDeleteListener listener;
	
	RemoveItemListener(CollectionDeleteListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (listener.adapt.mode == 0) {
			listener.adapt.database.updatePostState(0,
					listener.item.getName(), false, null,
					"1", listener.item.getUrl(), listener.item.getPages());
			listener.adapt.items.remove(listener.item);
		}
		listener.adapt.notifyDataSetChanged();
	}

}
