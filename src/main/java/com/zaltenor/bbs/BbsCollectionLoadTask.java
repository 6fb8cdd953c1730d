/*
 * Reads the saved collection list from the database off the UI thread and posts it to the
 * collection's uiHandler as message 0, which BbsCollectionHandler treats as the full list.
 */
package com.zaltenor.bbs;

import android.os.Message;

import java.util.ArrayList;

final class BbsCollectionLoadTask implements Runnable {
	
	final BbsCollection collection;

	BbsCollectionLoadTask(BbsCollection collection) {

		this.collection = collection;
	}

	@Override
	public final void run() {

		//get db 
		final ArrayList collectionList = 
				collection.dbHelper.getPostList(0);
		
		//create message
		final Message msg  = new Message();
		msg.what = 0;
		msg.obj = collectionList;
		
		//send message
		collection.uiHandler.sendMessage(msg);
		
	}

}
