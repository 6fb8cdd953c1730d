package com.zaltenor.bbs;

import android.widget.Toast;

final class PostsTimeoutTask implements Runnable {
	
	final BbsPosts posts;
	
	PostsTimeoutTask(BbsPosts posts) {
		this.posts = posts;
	}
	
	@Override
	public final  void run() {
		// Closes the progress dialog first; without a network, message 400 makes PostsHandler show
		// the not-logged-in toast.
		posts.dismissDialog();
        if (!posts.app.isNetworkAvailable()) {
        	posts.postsHandler.sendEmptyMessage(AbsNetworkActivity.NETWORK_DISCONNET);
        } else {
            Toast.makeText(posts.getApplicationContext(),
                    R.string.global_failedhttpresponse,
                    Toast.LENGTH_SHORT).show();
        }
	}
}
