/*
 * Loads a button's image in the background and shows it. doInBackground reads the name from
 * params[0]. On a loadCachedDrawable hit it takes the button's cached drawable; otherwise it
 * downloads by imageKey and stores the bitmap under imageName. onPostExecute rescales the density
 * of any non-null drawable and sets it on the button.
 */
package com.jalrelia.layout;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.jalrelia.cache.BbsHttpClient;
import com.jalrelia.cache.BitmapCache;

final class ButtonImageTask extends AsyncTask {
	final EnhancedImageButton button;

	ButtonImageTask(EnhancedImageButton button) {
		this.button = button;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		BitmapDrawable drawable = null;
		String name = ((String[]) params)[0];
		if (button.loadCachedDrawable(name))
			drawable = (BitmapDrawable) button.drawableCache.get(name);
		else {
			Bitmap bitmap = BbsHttpClient.getInstance().downloadBitmap(button.imageKey);
			if (bitmap != null) {
				BitmapCache.getInstance().putBitmap(button.imageName, bitmap, true);
				drawable = new BitmapDrawable(bitmap);
			}
		}
		return drawable;
	}

	@Override
	protected final void onPostExecute(Object object) {
		BitmapDrawable drawable = (BitmapDrawable) object;
		if (drawable != null) {
			DisplayMetrics metrics = button.context.getResources().getDisplayMetrics();
			// Target density is densityDpi squared over DENSITY_XHIGH (320), in integer math: 480
			// dpi gives 720, and 320 dpi stays 320.
			drawable.setTargetDensity(metrics.densityDpi * metrics.densityDpi / DisplayMetrics.DENSITY_XHIGH);
			button.setImageDrawable(drawable);
		}
		super.onPostExecute(drawable);
	}
}
