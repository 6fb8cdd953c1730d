/*
 * A settings screen where each row is handled in onClick by its view id. The rows switch account,
 * toggle night mode, toggle the push checkbox, confirm the pbbs_logout action, check for updates,
 * choose a font, and open the custom, recommended-app and skin screens. onCreate finds every view,
 * fills the font spinner and sets both checkboxes from the saved AppHelper values. onResume then
 * reapplies the font and theme, so changeNightMode and changeTypeface depend on the views that
 * onCreate has already found. aboutOverlay is a modal state: while it is visible, both the close
 * button and Back hide it and restore the title instead of leaving the screen.
 */
package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.MyLinearLayout;

import java.util.ArrayList;

/**
 * Settings screen; the check-change listener is attached only to pushCheckBox.
 */
public class BbsSetting extends SuperActivity implements
		CompoundButton.OnCheckedChangeListener {
	private Resources resources;
	/**
	 * Cast from getApplication in onCreate; it supplies the skin folder path when a skin is active
	 * in day mode.
	 */
	BbsApplication application;
	// 缓存容量
	private int cacheSizeMb;
	private EnhancedRelativeLayout headerLayout, accountItem, nightModeItem,
			clearCacheItem, pushItem, customItem, updateItem, skinItem,
			aboutItem;
	// 日夜间模式，推送
	private CheckBox nightModeCheckBox, pushCheckBox;
	// 标题
	private EnhancedTextView titleText, nameText, summaryText, statusText,
			versionText;
	/**
	 * Package-private, unlike the other labels; onCreate fills it with the truncated megabyte
	 * count.
	 */
	EnhancedTextView cacheSizeText;
	private EnhancedTextView labelText, dayModeText, fontText, fontSizeText;
	private EnhancedButton closeButton;
	private Spinner fontSpinner;
	/**
	 * A raw list that holds only Strings; its indices match the spinner positions, so index i is
	 * the font shown at row i.
	 */
	ArrayList fontList = new ArrayList<String>();
	/**
	 * Notified after each theme or font change so the spinner rows are redrawn with the new style.
	 */
	private ItemTextAdapter adapter;
	/**
	 * Its visibility decides what the close button and Back do; its child at index 1 shows the
	 * version string.
	 */
	private MyLinearLayout aboutOverlay;
	private AdapterView.OnItemSelectedListener spinnerListener = new TypefaceSelectListener(
			this);

	/**
	 * Called from onResume and from the night-mode row; every field used here must already be set
	 * by onCreate.
	 */
	@Override
	protected void changeNightMode(boolean isNightMode) {

		if (isNightMode) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg);
			fontSpinner.setBackgroundResource(R.drawable.list_bg_center_night);
			// Keeps the checkbox in step when the mode was changed on another screen; the box has
			// no listener, so this has no side effect.
			nightModeCheckBox.setChecked(true);

		} else {

			getWindow().setBackgroundDrawableResource(R.drawable.bg_day);

			// An empty skin name means the default skin; otherwise the pressed state comes from
			// the skin folder, falling back to spinner_bg_press.
			if (AppHelper.getSkins(this).equals("")) {
				fontSpinner.setBackgroundResource(R.drawable.list_bg_center_day);
			} else {
				// The skinned spinner background is a state drawable: spinner_bg_normal normally,
				// and the skin's pressed image when pressed.
				Drawable normalDrawable = getResources().getDrawable(
						R.drawable.spinner_bg_normal);
				Drawable pressedDrawable = CacheManager.getInstance().loadDrawable(
						this, application.getSkinsPath(),
						"bg_listitem_day_press", R.drawable.spinner_bg_press);
				fontSpinner.setBackgroundDrawable(AppHelper.createStateDrawable(
						normalDrawable, pressedDrawable, null));
			}
			nightModeCheckBox.setChecked(false);
		}
		// 全局
		headerLayout.applyTheme(isNightMode, 12);
		accountItem.applyTheme(isNightMode, 15);
		customItem.applyTheme(isNightMode, 15);
		updateItem.applyTheme(isNightMode, 15);
		aboutItem.applyTheme(isNightMode, 15);
		clearCacheItem.applyTheme(isNightMode, 15);
		nightModeItem.applyTheme(isNightMode, 15);
		pushItem.applyTheme(isNightMode, 15);
		skinItem.applyTheme(isNightMode, 15);
		closeButton.applyTheme(isNightMode, 16);
		// 文本
		titleText.applyStyle(isNightMode, 2);
		cacheSizeText.applyStyle(isNightMode, 0);
		nameText.applyStyle(isNightMode, 0);
		summaryText.applyStyle(isNightMode, 0);
		versionText.applyStyle(isNightMode, 0);
		statusText.applyStyle(isNightMode, 0);
		dayModeText.applyStyle(isNightMode, 0);
		fontSizeText.applyStyle(isNightMode, 0);
		labelText.applyStyle(isNightMode, 0);
		fontText.applyStyle(isNightMode, 0);
		// Rebuilds the spinner rows so they pick up the new theme colours.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void changeTypeface() {
		titleText.applyFont();
		nameText.applyFont();
		summaryText.applyFont();
		statusText.applyFont();
		versionText.applyFont();
		cacheSizeText.applyFont();
		dayModeText.applyFont();
		fontSizeText.applyFont();
		fontText.applyFont();
		labelText.applyFont();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only pushCheckBox registers this activity as its listener, so in practice only the first
		// case is reached.
		switch (buttonView.getId()) {
		case R.id.pbbs_push_if_check:
			// The push checkbox stores the setUndownImage flag.
			if (isChecked)
				AppHelper.setUndownImage(this.getApplicationContext(), true);
			else
				AppHelper.setUndownImage(this.getApplicationContext(), false);
			break;
		default:
			break;
		}
	}

	/**
	 * While false, the update check shows a wait toast instead of starting another
	 * RefreshUserRunnable thread.
	 */
	boolean canCheckUpdate = true;
	Handler updateHandler = new LoginToastHandler(this);
	Runnable updateTask = new ResetFlagRunnable(this);

	/**
	 * Rows are told apart by view id; any id not listed does nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pbbs_account_switch:
			Intent intent = new Intent();
			intent.setClass(BbsSetting.this, BbsAccount.class);
			startActivity(intent);
			break;
		case R.id.pbbs_close:
			// When the about overlay is open, close only hides it and restores the title; it
			// finishes the activity otherwise.
			if (aboutOverlay.getVisibility() == View.VISIBLE) {
				aboutOverlay.setVisibility(View.GONE);
				titleText.setText(R.string.pbbs_title);
			} else
				this.finish();
			break;
		// The row found as clearCacheItem; nothing happens until the user answers the dialog.
		case R.id.pbbs_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.pbbs_logout_confirm_message);
			builder.setPositiveButton(R.string.confirm_logout_btn,
					new CacheSizeListener(this));
			builder.setNegativeButton(R.string.cancel_logout_btn,
					new SettingCancelListener(this));
			builder.create().show();
			break;
		// The checkbox, the saved preference and the screen theme are all flipped together so they
		// stay in agreement.
		case R.id.pbbs_night_mode:
			// The night-mode checkbox has no listener, so this row saves the mode and re-themes
			// itself.
			if (nightModeCheckBox.isChecked()) {
				nightModeCheckBox.setChecked(false);
				AppHelper.setNightMode(this, false);
				changeNightMode(false);
			} else {
				nightModeCheckBox.setChecked(true);
				AppHelper.setNightMode(this, true);
				changeNightMode(true);
			}
			break;
		case R.id.pbbs_push_if:

			// Toggling here triggers onCheckedChanged, which saves the flag.
			if (pushCheckBox.isChecked()) {
				pushCheckBox.setChecked(false);
			} else {
				pushCheckBox.setChecked(true);
			}
			break;
		case R.id.pbbs_check_update:
			// update
			if (!AppHelper.showUpdateDialog(this)) {
				if (!canCheckUpdate) {
					Toast.makeText(this.getApplicationContext(),
							R.string.pbbs_update_wait_setting,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The check runs on a new thread so the click handler returns at once.
				Thread thread = new Thread(new RefreshUserRunnable(this));
				thread.start();
			}
			break;
		case R.id.pbbs_custom:
			this.startActivity(new Intent(this, BbsCustom.class));
			break;
		case R.id.setting_app_recommend_layout:
			startActivity(new Intent(this, BbsAppRecommend.class));
			break;
		case R.id.pbbs_skin:
			startActivity(new Intent(this, BbsSkins.class));
			break;
		// Opens the overlay and retitles the header; the close button and Back undo both changes.
		case R.id.pbbs_text_size:
			titleText.setText(R.string.pbbs_setting_font_size);
			aboutOverlay.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any findViewById, which returns views from this layout.
		setContentView(R.layout.pbbs);
		resources = getResources();
		application = (BbsApplication) getApplication();
		// Integer division truncates, e.g. 15,728,640 bytes gives 15; anything under 1 MB shows as
		// 0Mb.
		cacheSizeMb = CacheManager.cacheSize / 1024 / 1024;
		// 以下为初始化组建
		headerLayout = (EnhancedRelativeLayout) findViewById(R.id.pbbs_top_layout);
		titleText = (EnhancedTextView) findViewById(R.id.pbbs_text);
		titleText.setText(R.string.pbbs_title);
		closeButton = (EnhancedButton) findViewById(R.id.pbbs_close);
		accountItem = (EnhancedRelativeLayout) findViewById(R.id.pbbs_account_switch);
		customItem = (EnhancedRelativeLayout) findViewById(R.id.pbbs_custom);
		updateItem = (EnhancedRelativeLayout) findViewById(R.id.pbbs_check_update);
		aboutItem = (EnhancedRelativeLayout) findViewById(R.id.pbbs_text_size);
		nightModeItem = (EnhancedRelativeLayout) findViewById(R.id.pbbs_night_mode);
		clearCacheItem = (EnhancedRelativeLayout) findViewById(R.id.pbbs_logout);
		pushItem = (EnhancedRelativeLayout) findViewById(R.id.pbbs_push_if);
		skinItem = (EnhancedRelativeLayout) findViewById(R.id.pbbs_skin);
		nameText = (EnhancedTextView) findViewById(R.id.pbbs_version_text);
		summaryText = (EnhancedTextView) findViewById(R.id.pbbs_version_summary);
		versionText = (EnhancedTextView) findViewById(R.id.pbbs_update_text);
		cacheSizeText = (EnhancedTextView) findViewById(R.id.pbbs_clear_text);
		statusText = (EnhancedTextView) findViewById(R.id.pbbs_status_text);
		dayModeText = (EnhancedTextView) findViewById(R.id.pbbs_night_mode_text);
		labelText = (EnhancedTextView) findViewById(R.id.pbbs_label_content);
		fontText = (EnhancedTextView) findViewById(R.id.pbbs_label);
		fontSizeText = (EnhancedTextView) findViewById(R.id.pbbs_font_size);
		fontSpinner = (Spinner) findViewById(R.id.pbbs_spinner);
		// The listener is attached before the adapter and the saved selection are set.
		fontSpinner.setOnItemSelectedListener(spinnerListener);
		fontSpinner.setPrompt(getResources().getString(R.string.pset_pref_class));
		// Index 0 is the default font and index 1 the bundled kaishu.ttf; CacheManager appends
		// further fonts after them.
		fontList.add(getResources().getString(R.string.pbbs_default_font));
		fontList.add("kaishu.ttf");
		// listFonts adds to the same list, so it must run before the adapter is built from
		// fontList.
		CacheManager.getInstance().listFonts(fontList);
		adapter = new ItemTextAdapter(this, this, fontList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontSpinner.setAdapter(adapter);
		// No break, so the last name matching the saved typeface wins; with no match the spinner
		// keeps its first entry.
		for (int i = 0; i < fontList.size(); i++) {
			if (((String) fontList.get(i)).equals(AppHelper
					.getTypeface(BbsSetting.this)))
				fontSpinner.setSelection(i);
		}
		nightModeCheckBox = (CheckBox) findViewById(R.id.pbbs_night_mode_check);
		pushCheckBox = (CheckBox) findViewById(R.id.pbbs_push_if_check);
		// Registered before the initial setChecked below, which is what makes that call write the
		// flag back.
		pushCheckBox.setOnCheckedChangeListener(this);
		aboutOverlay = (MyLinearLayout) findViewById(R.id.pbbs_setting_overlay);
		// The version line is the pbbs_versionName text followed directly by the integer version
		// resource.
		String version = getResources().getString(R.string.pbbs_versionName)
				+ getResources().getInteger(R.integer.version);
		((EnhancedTextView) aboutOverlay.getChildAt(1)).setText(version);
		cacheSizeText.setText(cacheSizeMb + "Mb");
		if (AppHelper.isNightMode(BbsSetting.this))
			nightModeCheckBox.setChecked(true);
		else
			nightModeCheckBox.setChecked(false);
		// The listener is attached above, so this setChecked also fires onCheckedChanged and
		// writes back the value just read.
		if (AppHelper.isUndownImage(BbsSetting.this))
			pushCheckBox.setChecked(true);
		else
			pushCheckBox.setChecked(false);
	}

	/**
	 * Only a first Back press (repeat count 0) with the overlay showing is handled here; any other
	 * key goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the overlay open, Back only hides it; super is skipped, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& aboutOverlay.getVisibility() == View.VISIBLE) {
			aboutOverlay.setVisibility(View.GONE);
			titleText.setText(R.string.pbbs_title);
			// Returning false here without calling super keeps the activity open.
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Font and theme are refreshed on each resume so changes from other settings screens
		// appear here.
		changeTypeface();
		changeNightMode(AppHelper.isNightMode(BbsSetting.this));
		super.onResume();
	}

}
