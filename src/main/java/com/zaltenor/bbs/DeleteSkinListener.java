/*
 * Dialog confirm handler that starts DeleteSkinRunnable on a new thread, so the file deletion runs
 * off the UI thread and reports back through the skins handler.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;

import com.jalrelia.model.ForumItem;

final class DeleteSkinListener implements DialogInterface.OnClickListener {
	final ForumItem info;
	final BbsSkins skins;

	DeleteSkinListener(BbsSkins bbsSkins, ForumItem forumItem) {
		this.skins = bbsSkins;
		this.info = forumItem;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new Thread(new DeleteSkinRunnable(this)).start();
	}
}
