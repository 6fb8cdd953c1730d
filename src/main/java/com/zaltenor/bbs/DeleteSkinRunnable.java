/*
 * Removes a skin on a background thread. It deletes both the downloaded archive, whose path is the
 * item's description, and the unpacked folder named after the skin inside the skins directory. It
 * then resets the saved skin choice if this skin was the active one, forgets the skin in the
 * download map and the visible list, and posts message 3 to the handler.
 */
package com.zaltenor.bbs;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;

import java.io.File;

final class DeleteSkinRunnable implements Runnable {
	final DeleteSkinListener owner;
	DeleteSkinRunnable(DeleteSkinListener deleteSkinListener) {
		this.owner = deleteSkinListener;
	}
	
	@Override
	public final void run() {
		String path = this.owner.info.getDescription();
		File zipFile = new File(path);

		CacheManager.getInstance();
		String fileName = owner.info.getName();
		// Passing null returns the skins directory itself, the same base DownloadSkinTask unpacks
		// into, so the folder below is skinsDir/name.
		File skinFile = CacheManager.getSkinFile(null);
		path = skinFile.getPath();
		String skinPath = path + "/" + fileName;
		skinFile = new File(skinPath);

		CacheManager.getInstance().deleteRecursive(zipFile);
		CacheManager.getInstance().deleteRecursive(skinFile);

		// Resetting to "" makes SkinsMessageHandler mark the default skin as applied the next time
		// the list is loaded.
		if (this.owner.info.getName().equals(
				AppHelper.getSkins(this.owner.skins
						.getApplicationContext()))) {
			AppHelper.setSkins(this.owner.skins
					.getApplicationContext(), "");
		}
		// Dropping the name from the static map makes SkinListAdapter show the online entry as
		// downloadable again.
		BbsSkins.sDownloadTasks.remove(owner.info.getName());
		owner.skins.visibleSkins.remove(owner.info);
		this.owner.skins.handler.sendEmptyMessage(3);
	}
}
