/*
 * Loads the bitmap for an AsyncImageView in the background. It uses BitmapCache's disk copy when
 * loadFromDisk reports one and downloads otherwise. On the UI thread a non-null result is scaled
 * with AppHelper.scaleBitmap, shown on the view and put back into BitmapCache. A null result
 * leaves the view as it was.
 */
package com.jalrelia.layout;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.BbsHttpClient;
import com.jalrelia.cache.BitmapCache;

final class ImageLoadTask extends AsyncTask {
	final AsyncImageView view;

	ImageLoadTask(AsyncImageView view) {
		this.view = view;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String fileName = ((String[]) params)[0];
		Object bitmap = null;
		if (BitmapCache.getInstance().loadFromDisk(fileName)) {
			bitmap = (Bitmap) BitmapCache.getInstance().get(fileName);
		} else {
			// Downloads from view.pendingKey, not from the file name passed in.
			bitmap = BbsHttpClient.getInstance().downloadBitmap(view.pendingKey);
		}
		return bitmap;
	}

	@Override
	protected final void onPostExecute(Object bitmap) {
		if (bitmap != null) {
			bitmap = AppHelper.scaleBitmap((Bitmap) bitmap);
			view.setImageBitmap((Bitmap) bitmap);
			// Stored under cacheFileName, which may differ from fileName.
			BitmapCache.getInstance().putBitmap(view.cacheFileName, (Bitmap) bitmap, true);

		}
		super.onPostExecute(bitmap);
	}
}
