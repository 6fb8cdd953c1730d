package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;

import java.util.ArrayList;

/**
 * Runs background skin work on the UI thread: 0 loads the local list, 2 handles an apply result
 * and 3 handles a finished delete.
 */
final class SkinsMessageHandler extends Handler {
	final BbsSkins skins;
	
	SkinsMessageHandler(BbsSkins bbsSkins) {
		this.skins = bbsSkins;
	}

	@Override
	public final void handleMessage(Message msg) {
        switch(msg.what){
        case 0:
        	ArrayList msgSkins = (ArrayList)msg.obj;
            if (msgSkins != null){
            	// The default skin is always the first entry; a null list leaves allSkins as it
            	// was.
            	skins.allSkins.clear();
            	skins.allSkins.add(skins.defaultSkin);
            	skins.allSkins.addAll(msgSkins);
            	
            }
            
            // An empty saved skin name means the default skin is the applied one.
            if (AppHelper.getSkins(skins.getApplicationContext()).equals("")) skins.defaultSkin.setVisible(true);
            else skins.defaultSkin.setVisible(false);
            
            skins.visibleSkins.clear();
            int count = skins.allSkins.size();
            skins.skinCurrentPage = 1;
            // Six skins per page: 13 entries give (12)/6+1 = 3 pages, 6 give 1, and 0 give 1
            // because -1/6 truncates to 0. The first page shows the first min(count, 6).
            skins.skinPageCount = (count -1) / 6 + 1;
            count = count > 6 ? 6 : count;
            for (int i = 0; i < count; i++){
            	skins.visibleSkins.add(skins.allSkins.get(i));
            }
            skins.skinAdapter.notifyDataSetChanged();
            
            skins.updateSkinPagingControls();
            break;
        case 2:
        	// Only a result of 1 gives feedback; other results change nothing on screen.
        	if (((Integer)msg.obj) == 1){
        		Toast.makeText(skins.getApplicationContext(), R.string.set_apply_success, Toast.LENGTH_SHORT).show();
        		// Passes the current night-mode setting rather than toggling it, then redraws the
        		// local list.
        		skins.changeNightMode(AppHelper.isNightMode(skins.getApplicationContext()));
        		skins.skinAdapter.notifyDataSetChanged();
        	}
            break;
        case 3:
        	Toast.makeText(skins.getApplicationContext(), R.string.set_del_skin_success, Toast.LENGTH_SHORT).show();
        	skins.changeNightMode(AppHelper.isNightMode(skins.getApplicationContext()));
    		skins.skinAdapter.notifyDataSetChanged();
        	// Both lists redraw, since the delete changed the visible local list and the static
        	// download map read by the online rows.
        	skins.onlineAdapter.notifyDataSetChanged();
        	break;
        }
	}
}
