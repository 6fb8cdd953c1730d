/*
 * Handles the positive button of the delete dialog. It clears the post's flag in the database,
 * removes the item from the adapter's list, then asks the list to redraw.
 */
package com.jalrelia.adapter;

import android.content.DialogInterface;

import com.jalrelia.db.DatabaseManager;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {

	final DeleteClickListener owner;
	
	ConfirmDeleteListener(DeleteClickListener owner) {
		super();
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {

	      // Mode 2 maps to the COLLECTIONS columns. Every other mode, including 3, goes to
	      // READABLE. Both calls pass a null time and readpage "1", keyed by the item's getName
	      // value.
	      if (owner.adapter.mode == 2)
	    	{
	    	   
				owner.adapter.dbManager.updatePostState(DatabaseManager.COLLECTIONS,owner.item.getName(),
						false, null, "1",owner.item.getUrl(),owner.item.getPages());
	    		owner.adapter.items.remove(owner.item);
				
			}else{
				
				owner.adapter.dbManager.updatePostState(DatabaseManager.READABLE,owner.item.getName(),
						false, null, "1",owner.item.getUrl(),owner.item.getPages());
	    		owner.adapter.items.remove(owner.item);
			}
			// Removing from the list alone would not refresh the visible rows.
			owner.adapter.notifyDataSetChanged();
		
	}

}
