package com.zaltenor.bbs;

import android.content.DialogInterface;

final class RemoveItemListener implements DialogInterface.OnClickListener {

	final CollectionDeleteListener listener;
	
	RemoveItemListener(CollectionDeleteListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only mode 0 updates the database and removes the item; other modes just refresh the
		// list.
		if (listener.adapter.mode == 0) {
			listener.adapter.database.saveCollection(0,
					listener.item.getId(), false, null,
					"1", listener.item.isEnabled(), listener.item.getCaption());
			listener.adapter.items.remove(listener.item);
		}
		listener.adapter.notifyDataSetChanged();
	}

}
