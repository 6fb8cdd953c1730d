/*
 * Splash screen shown at startup. It sets the ad flag and, when missing, the app name as static
 * fields on BbsApplication, marks the app as not initialized, and uses a cached splash image as
 * the background when one is stored. After initSettings it sets starting and posts
 * StartHomeRunnable to run after 1500 ms. onDestroy recycles the background bitmap.
 */
package com.zaltenor.bbs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;

import java.io.File;

public class BbsSplash extends Activity {

	private LinearLayout splashLayout;

	private Handler handler = new Handler();
	private Runnable nextScreenTask = new StartHomeRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		BbsApplication app = (BbsApplication) getApplication();

		BbsApplication.showAds = getResources().getBoolean(
				R.bool.ad_enable_value);

		// Falls back to the app_name resource when the static name is null or empty.
		if (BbsApplication.appName == null || BbsApplication.appName.equals("")) {
			BbsApplication.appName = getResources().getString(
					R.string.app_name);
		}

		app.initialized = false;

		splashLayout = (LinearLayout) findViewById(R.id.splash_layout);
		String splashName = AppHelper.getSplashName(this);
		File splashFile = CacheManager.getInstance().getSplashFile(splashName);
		// The cached image is used only when the stored splash name is non-empty and the file
		// exists; otherwise the layout keeps its own background.
		if (!splashName.equals("") && splashFile != null && splashFile.exists()) {
			Bitmap bitmap = CacheManager.getInstance().loadBitmap(splashFile);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			// setTargetDensity scales the bitmap to the screen's density before the bounds are
			// taken from its intrinsic size.
			drawable.setTargetDensity(getResources().getDisplayMetrics());
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			splashLayout.setBackgroundDrawable(drawable);
		}

		app.initSettings();

		app.starting = true;
		handler.postDelayed(nextScreenTask, 1500);
	}

	@Override
	protected void onDestroy() {
		// Recycles the background bitmap so its pixel memory is released when the splash closes.
		if (((BitmapDrawable) splashLayout.getBackground()).getBitmap() != null) {
			((BitmapDrawable) splashLayout.getBackground()).getBitmap()
					.recycle();
		}
		super.onDestroy();
	}

}
