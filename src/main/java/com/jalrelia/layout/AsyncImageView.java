/*
 * Shows an avatar-style image that can come from a shared bitmap cache or be filled in later by a
 * background task. loadImage derives a cache file name from the uid and looks it up in
 * BitmapCache. On a hit the cached bitmap is scaled and shown at once. On a miss a scaled default
 * avatar is shown and an ImageLoadTask is started for the same file name.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.BitmapCache;
import com.zaltenor.bbs.R;

public class AsyncImageView extends ImageView {

	private final String cachePrefix = "discuz_";
	private Context context = null;

	/**
	 * Set by each loadImage call and kept on the view, so it always holds the file name of the
	 * most recent request.
	 */
	String cacheFileName;
	/**
	 * Can be changed through setPendingKey without starting a load; loadImage also overwrites it.
	 */
	String pendingKey;

	public AsyncImageView(Context context) {
		super(context);
		this.context = context;
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public final void setPendingKey(String key) {
		pendingKey = key;
	}

	/**
	 * The cache file name comes from uid, not key. For example, uid "12" gives
	 * "discuz_12.png". The key is only kept in pendingKey.
	 */
	public final void loadImage(String key, String uid) {
		pendingKey = key;
		cacheFileName = cachePrefix + uid + ".png";

		// The cache is checked on the calling thread, so a hit never starts a task.
		if (BitmapCache.getInstance().hasBitmap(cacheFileName)) {
			Bitmap cachedBitmap = AppHelper
					.scaleBitmap((Bitmap) BitmapCache.getInstance().get(cacheFileName));
			this.setImageBitmap(cachedBitmap);
		} else {
			// 先显示默认图片，再异步加载
			this.setImageBitmap(AppHelper.scaleBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.default_avatar)));
			// The task gets this view and only the cache file name, not the key or the uid.
			ImageLoadTask loadTask = new ImageLoadTask(this);
			loadTask.execute(new String[] { cacheFileName });
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
