/*
 * An ImageButton that shows an image from a static, process-wide drawable cache, with a
 * placeholder while a background task fetches the image. loadCachedDrawable fills that cache from
 * a file in CacheManager's cache directory. loadImage shows a cached drawable straight away, or
 * shows a failure placeholder and starts a ButtonImageTask for the name with ".png" added. The
 * view does not consume touch events.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.jalrelia.cache.CacheManager;
import com.zaltenor.bbs.R;

import java.io.File;
import java.util.HashMap;

public class EnhancedImageButton extends ImageButton {
	Context context;
	String imageName;
	String imageKey;

	/**
	 * Shared by every instance and never cleared here. Keys are file names that include the ".png"
	 * suffix.
	 */
	public static HashMap drawableCache = new HashMap();

	public EnhancedImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/** 从本地加载图片 */
	public static boolean loadCachedDrawable(String fileName) {
		File cacheFile = CacheManager.getInstance().getCacheFile(fileName);
		// Returns false without touching the cache when the file is missing or cannot be decoded.
		// Success leaves a drawable under that name.
		if (!cacheFile.exists()) {
			return false;
		} else {
			Bitmap bitmap = CacheManager.getInstance().loadBitmap(cacheFile);
			if (bitmap == null) {
				return false;
			} else {
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				drawableCache.put(fileName, drawable);
				return true;
			}
		}
	}

	public final void loadImage(String key, String name) {
		imageKey = key;
		imageName = name + ".png";
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Squares the screen density and divides by 320 with integer division. For example, 320
		// dpi gives 320, 240 dpi gives 180 and 480 dpi gives 720.
		int targetDensity = metrics.densityDpi * metrics.densityDpi / 320;

		// check inner cache
		if (drawableCache.containsKey(imageName)) {
			BitmapDrawable bd = (BitmapDrawable) drawableCache.get(imageName);
			// The cached drawable object is shared, so setting its density here also affects any
			// other button showing the same image.
			bd.setTargetDensity(targetDensity);
			this.setImageDrawable(bd);
		} else {
			BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.img_drgpreview_fail);
			bd.setTargetDensity(targetDensity);
			this.setImageDrawable(bd);
			ButtonImageTask imageTask = new ButtonImageTask(this);
			imageTask.execute(new String[] { imageName });
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	// 不处理触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false means the button ignores all touches, so touches are left to the views
		// behind it and no click fires from them.
		return false;
	}

}
