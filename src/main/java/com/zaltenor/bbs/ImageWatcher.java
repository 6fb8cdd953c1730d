/*
 * Full-screen, portrait-only viewer for one image whose URL comes in the "url" extra. If any
 * network reports CONNECTED, the image is keyed by AppHelper.getLastTenChars(url). A cached bitmap
 * is shown at once; otherwise LoadBitmapTask is started with that key. Without a network, the
 * default image is shown instead. The save button writes the current bitmap through CacheManager,
 * and the close button finishes the activity.
 */
package com.zaltenor.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.BitmapCache;
import com.jalrelia.cache.CacheManager;

public class ImageWatcher extends Activity {
	LinearLayout container;

	ImageView imageView;

	String imageUrl;

	String imageKey;

	Bitmap bitmap;

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.disp_image_close_button:
			finish();
			break;
		case R.id.image_save_button:
			// The success toast is shown whenever a bitmap is held; the save call returns nothing
			// to check.
			if (bitmap != null) {
				CacheManager.getInstance().saveDownloadImage(imageKey, bitmap);
				Toast.makeText(getApplicationContext(),
						R.string.image_save_msg_succeed, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// setContentView comes after requestWindowFeature, because the framework requires window
		// features to be requested before content is added.
		setContentView(R.layout.display_image);

		// 只支持竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 获得图片的路径
		Intent intent = getIntent();
		imageUrl = intent.getStringExtra("url");

		imageView = (ImageView) findViewById(R.id.diplayed_image);
		container = (LinearLayout) findViewById(R.id.disp_image_container);

		// online becomes true as soon as any network reports CONNECTED; a null manager or a null
		// network array leaves it false.
		boolean online = false;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connManager == null) {
			Log.i("NetWorkState", "Unavailabel");
		} else {
			NetworkInfo[] infos = connManager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						online = true;
						Log.i("NetWorkState", "Availabel");
						break;
					}
				}
			}
		}

		if (online) {
			imageKey = AppHelper.getLastTenChars(imageUrl);
			imageView.setOnTouchListener(new ImageTouchListener(this, imageView));

			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if (BitmapCache.getInstance().hasBitmap(imageKey)) {
				Bitmap aBitmap = (Bitmap) BitmapCache.getInstance().get(imageKey);
				// The container's first child is hidden and the image view is shown in its place.
				container.getChildAt(0).setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(aBitmap);
				bitmap = aBitmap;
			} else {
				new LoadBitmapTask(this).execute(new String[] { imageKey });
			}
		} else {
			container.getChildAt(0).setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.default_img);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the reference is dropped; the bitmap is not recycled here.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap = null;
			System.gc();
		}
	}

	@Override
	protected void onStop() {
		// Dropped on stop, not recycled: the memory cache still holds the same bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap = null;
			System.gc();
		}
		super.onStop();
	}
}
