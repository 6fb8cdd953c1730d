/*
 * Handles BbsPosts UI messages. 3 opens the login dialog, 10 opens BbsReplyPlate, and
 * NETWORK_DISCONNET shows the not-logged-in toast; other codes are ignored.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class PostsHandler extends Handler {
	
	final BbsPosts posts;
	
	PostsHandler(BbsPosts posts) {
		this.posts = posts;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
            case 3:
                posts.showDialog(posts.DIALOG_ID_LOGIN);
                break;
            // Opens BbsReplyPlate for the current forum, passing fid and the formhash held in
            // posts.formHash. The result returns with request code 100.
            case 10:
                Intent toNewThread = new Intent(posts,
                        BbsReplyPlate.class);
                Bundle bundle = new Bundle();
                bundle.putString("fid", posts.forumInfo.getTitle());
                bundle.putString("formhash", posts.formHash);
                toNewThread.putExtras(bundle);
                // With FLAG_ACTIVITY_CLEAR_TOP, if BbsReplyPlate is already in the task, the
                // activities above it are closed instead of a new copy being stacked.
                toNewThread.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                posts.startActivityForResult(toNewThread, 100);
                break;
            case AbsNetworkActivity.NETWORK_DISCONNET:
                Toast.makeText(posts.getApplicationContext(),
                        R.string.global_not_login, Toast.LENGTH_SHORT)
                        .show();
                break;
			default:
				break;
        }
	}
}
