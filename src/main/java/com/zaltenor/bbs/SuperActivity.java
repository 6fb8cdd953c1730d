/*
 * Base activity that registers itself with ActivityStack on create, removes itself on destroy, and
 * takes the shared bottom popup menu, which the MENU key toggles. onPause records the night-mode
 * flag, typeface and skin. onResume compares these with the current settings and calls the
 * subclass's changeTypeface or changeNightMode only when something changed. Subclasses supply both
 * of those methods.
 */
package com.zaltenor.bbs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.BottomPopupMenu;

public abstract class SuperActivity extends Activity {
	public PopupWindow mPopupWindow;
	public boolean canNitNotify = true;
	public boolean canSkinNotify = true;
	public boolean canFontChange = false;
	private String lastSkin = "";
	private boolean lastNightMode = false;
	private String lastTypeface = "";

	/**
	 * 取消键盘输入
	 */
	public void KeyBoardCancle() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 子类实现夜间（日间）模式
	 * 
	 * @param nightmode
	 */
	protected abstract void changeNightMode(boolean nightmode);

	/**
	 * 立即切换夜间模式
	 */
	public void changeNightNow() {
		if (AppHelper.isNightMode(this)) {
			AppHelper.setNightMode(getApplicationContext(), false);
		} else {
			AppHelper.setNightMode(getApplicationContext(), true);
		}
		// Flips the stored flag, then reads it back so the UI follows the value that was actually
		// saved.
		changeNightMode(AppHelper.isNightMode(this));
	}

	/**
	 * 子类实现改变字体
	 */
	protected abstract void changeTypeface();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		mPopupWindow = BottomPopupMenu.getInstance(this).getPopupWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Errors from dismiss are swallowed so that the key press never crashes the activity.
			if (mPopupWindow.isShowing() && !isFinishing()) {
				try {
					mPopupWindow.dismiss();
				} catch (Exception e) {
				}
			} else {
				// The menu comes from a getInstance call, so it is pointed at this activity before
				// it is shown.
				BottomPopupMenu.setActivity(this);
				mPopupWindow.showAtLocation(
						((ViewGroup) findViewById(android.R.id.content))
								.getChildAt(0), Gravity.BOTTOM, 0, 0);
			}
			// Returns false after handling MENU itself instead of passing the key to the
			// superclass.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		KeyBoardCancle();
		lastNightMode = AppHelper.isNightMode(this);
		lastTypeface = AppHelper.getTypeface(this);
		lastSkin = AppHelper.getSkins(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		canNitNotify = true;
		canSkinNotify = true;
		canFontChange = false;
		// These overwrite the defaults set above. For example, an activity paused in day mode and
		// resumed after night mode was switched on gets canNitNotify true and calls
		// changeNightMode(true). On a first resume with no earlier pause, the saved values are
		// false and "".
		canNitNotify = lastNightMode != AppHelper.isNightMode(this);
		canSkinNotify = !lastSkin.equals(AppHelper.getSkins(this));
		canFontChange = !lastTypeface.equals(AppHelper.getTypeface(this));
		if (canFontChange) {
			changeTypeface();
		}
		if (canNitNotify || canSkinNotify) {
			changeNightMode(AppHelper.isNightMode(this));
		}
		super.onResume();
	}
}
