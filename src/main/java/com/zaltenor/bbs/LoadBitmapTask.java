/*
 * Loads a full-size image for the watcher screen in the background. The disk cache is checked
 * first under the first argument; if that misses, the image is downloaded from the watcher's
 * imageUrl. On the UI thread the bitmap is shown, kept on the watcher and cached under imageKey,
 * or a failure image is shown instead. In both cases the container's first child is hidden and the
 * image view is made visible.
 */
package com.zaltenor.bbs;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.jalrelia.cache.BbsHttpClient;
import com.jalrelia.cache.BitmapCache;

final class LoadBitmapTask extends AsyncTask {
	final ImageWatcher watcher;
	LoadBitmapTask(ImageWatcher imageWatcher) {
		this.watcher = imageWatcher;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		Bitmap bitmap;
		String[] urls = (String[]) params;

		// A true result from loadFromDisk is followed by reading the bitmap back from the cache
		// under the same key.
		if (BitmapCache.getInstance().loadFromDisk(urls[0])) {
			bitmap = (Bitmap) BitmapCache.getInstance().get(urls[0]);
		} else {
			BbsHttpClient.getInstance();
			// The fallback download uses the watcher's imageUrl, not the passed argument.
			bitmap = BbsHttpClient.downloadBitmap(this.watcher.imageUrl);
		}
		return bitmap;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		if (bitmap != null) {
			this.watcher.imageView.setImageBitmap(bitmap);
			this.watcher.bitmap = bitmap;
			// The bitmap is cached under imageKey, which may differ from the URL key used for the
			// disk lookup above.
			BitmapCache.getInstance().putBitmap(this.watcher.imageKey, bitmap, true);
		} else {
			this.watcher.imageView.setImageResource(R.drawable.image_failed);
		}

		// Runs for both success and failure, so the image view always replaces the first child
		// once loading ends.
		this.watcher.container.getChildAt(0).setVisibility(View.GONE);
		this.watcher.imageView.setVisibility(View.VISIBLE);
		super.onPostExecute(bitmap);
	}
}
