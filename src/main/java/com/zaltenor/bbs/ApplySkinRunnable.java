/*
 * Applies a downloaded skin on a background thread. It empties the skins folder, unpacks the
 * archive whose path is stored in the item's description into that folder and, on success, saves
 * the skin name, marks the item as applied and reads its two colours. The unzip result is always
 * posted to the activity's handler as message 2, and SkinsMessageHandler shows the success toast
 * from there.
 */
package com.zaltenor.bbs;

import android.graphics.Color;
import android.os.Message;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.cache.ZipExtractor;
import com.jalrelia.model.ForumItem;

import java.io.File;

final class ApplySkinRunnable implements Runnable {
	final BbsSkins skins;
	final ForumItem info;
	
	ApplySkinRunnable(BbsSkins bbsSkins, ForumItem forumItem) {
		this.skins = bbsSkins;
		this.info = forumItem;
	}
	
	
	@Override
	public final void run() {
		File uncompressFolder = new File(skins.app.getSkinsPath());
        // The folder is wiped before unpacking so files from the previously applied skin do not
        // mix with the new one.
        CacheManager.getInstance().deleteRecursive(uncompressFolder);
        ZipExtractor extractor = new ZipExtractor(2048);
        String path = info.getDescription();
        int result = extractor.unzip(path, skins.app.getSkinsPath());
        // Only a result of 1 counts as success; any other value skips saving the skin but is still
        // reported below.
        if (result == 1) {
        	AppHelper.setSkins(skins.getApplicationContext(), info.getName());
        	info.setVisible(true);
        	// Colour parse errors are swallowed after the skin is saved, so a bad hint string
        	// leaves the primary colour changed and the accent colour unchanged.
        	try {
        	  skins.app.getSkinManager().setPrimaryColor(Color.parseColor(info.getLabel()));
        	  skins.app.getSkinManager().setAccentColor(Color.parseColor(info.getHint()));	
        	  AppHelper.setNavTextColor(skins.getApplicationContext(), skins.app.getSkinManager().getPrimaryColor());
        	  AppHelper.setTitleTextColor(skins.getApplicationContext(), skins.app.getSkinManager().getAccentColor());
        	} catch (Exception e){}
        	
        }
        // Sent whatever the outcome, so the handler always learns how the unzip ended.
        Message msg = new Message();
        msg.what = 2;
        msg.obj = Integer.valueOf(result);
        skins.handler.sendMessage(msg);
	}
}
