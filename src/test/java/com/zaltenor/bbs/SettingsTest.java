/*
 * Exercises the settings screen, opened from the home grid's item at position 7: the typeface
 * spinner, a checkbox row, the cache-clearing row and its size label, the about overlay and the
 * back key, night mode and the update check. The home controller is kept so a test can pause it
 * before a settings change and resume it to see that home applies the change on resume.
 * openSettings consumes the next intent home started, so each call clicks the grid again.
 */
package com.zaltenor.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import apphost.AppHost;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J40-J43 and the settings rows of J04 and J06, reached from the home grid's settings cell. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Kept for the whole test so home can be paused and resumed around settings changes.
	 */
	ActivityController<BbsHome> home;
	BbsSetting setting;

	@Before
	public void setUp() throws Exception {
		AppHost.start("stubs/forum-data.txt");
		home = Robolectric.buildActivity(BbsHome.class).setup();
		setting = openSettings();
	}

	/**
	 * Clicks grid position 7 and builds the activity from the intent home started, so each call
	 * opens a new settings instance.
	 */
	BbsSetting openSettings() {
		GridView grid = home.get().findViewById(R.id.home_grid);
		grid.performItemClick(null, 7, 7);
		return Robolectric.buildActivity(BbsSetting.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void typefaceChoiceIsAppliedOnEveryScreen() throws Exception {
		// A font copied into the cache's fonts directory under a new name becomes a third spinner
		// entry, at index 2.
		File font = new File(CacheManager.cacheDir + "/fonts/hand.ttf");
		font.getParentFile().mkdirs();
		Files.copy(new File("src/main/assets/fonts/kaishu.ttf").toPath(), font.toPath());
		// Paused before the change so the resume below has to apply the new typeface.
		home.pause();
		// Reopened so the spinner lists the copied font.
		setting = openSettings();
		Spinner spinner = setting.findViewById(R.id.pbbs_spinner);
		assertEquals(3, spinner.getCount());
		assertEquals("hand.ttf", spinner.getItemAtPosition(2));
		spinner.setSelection(1);
		AppHost.idle();
		assertEquals("kaishu.ttf", AppHelper.getTypeface(setting));
		TextView title = setting.findViewById(R.id.pbbs_text);
		assertEquals(((BbsApplication) setting.getApplication()).getTypeface(), title.getTypeface());
		home.resume();
		TextView homeTitle = home.get().findViewById(R.id.home_name_text);
		assertEquals(title.getTypeface(), homeTitle.getTypeface());
		// Removed so the copied font does not reach later tests.
		font.delete();
	}

	@Test
	public void checkboxStoresItsPreference() {
		CheckBox box = setting.findViewById(R.id.pbbs_push_if_check);
		assertTrue(box.isChecked());
		// Clicking the row, not the box, toggles the check; the stored preference and a newly
		// opened screen both read it as off.
		setting.findViewById(R.id.pbbs_push_if).performClick();
		assertFalse(AppHelper.isUndownImage(setting));
		assertFalse(((CheckBox) openSettings().findViewById(R.id.pbbs_push_if_check)).isChecked());
	}

	@Test
	public void clearCacheEmptiesImageCacheAndShowsNewSize() throws Exception {
		// The app finds its cache on this device's storage and measures it once, when it starts.
		CacheManager.cacheManager = null;
		// With the singleton dropped just before, getInstance builds a new instance, which
		// measures the cache once; the same reset after the write makes the new file count.
		CacheManager.getInstance();
		CacheManager.clearCache();
		File image = CacheManager.getCacheFile("big.png");
		// 5 << 19 is 2,621,440 bytes, 2.5 × 1,048,576, which the label shows as "2Mb".
		Files.write(image.toPath(), new byte[5 << 19]);
		CacheManager.cacheManager = null;
		CacheManager.getInstance();
		setting = openSettings();
		TextView size = setting.findViewById(R.id.pbbs_clear_text);
		assertEquals("2Mb", size.getText().toString());

		// The pbbs_logout row empties the cache once the dialog's positive button is pressed; the
		// label then reads 0Mb and the file is gone.
		setting.findViewById(R.id.pbbs_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("0Mb", size.getText().toString());
		assertFalse(image.exists());
	}

	@Test
	public void aboutOverlayShowsVersionAndHides() {
		View overlay = setting.findViewById(R.id.pbbs_setting_overlay);
		TextView title = setting.findViewById(R.id.pbbs_text);
		// The pbbs_text_size row opens the about overlay and retitles the screen; the overlay's
		// second child holds text ending in " 10".
		setting.findViewById(R.id.pbbs_text_size).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("About", title.getText().toString());
		assertTrue(overlay.toString(), ((TextView) ((android.view.ViewGroup) overlay).getChildAt(1)).getText().toString().endsWith(" 10"));
		setting.findViewById(R.id.pbbs_close).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(setting.isFinishing());

		setting.findViewById(R.id.pbbs_text_size).performClick();
		// Back while the overlay is open hides it and restores the title instead of leaving the
		// screen.
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(setting.getString(R.string.pbbs_title), title.getText().toString());
		assertFalse(setting.isFinishing());
	}

	@Test
	public void nightModeRowRethemesThisScreenAndOthersOnResume() {
		// Home paused first so its resume has to apply the night colours.
		home.pause();
		setting.findViewById(R.id.pbbs_night_mode).performClick();
		assertTrue(AppHelper.isNightMode(setting));
		assertTrue(((CheckBox) setting.findViewById(R.id.pbbs_night_mode_check)).isChecked());
		int night = setting.getResources().getColor(R.color.ui_big_night_text);
		assertEquals(night, ((TextView) setting.findViewById(R.id.pbbs_status_text)).getCurrentTextColor());
		// The view is fetched before resume, so the check proves the existing view is recoloured.
		TextView homeName = home.get().findViewById(R.id.home_title_text);
		home.resume();
		assertEquals(night, homeName.getCurrentTextColor());
	}

	@Test
	public void updateRowChecksOnDemand() throws Exception {
		// Waits for startup; with the usual data the update check offers a dialog.
		assertTrue(AppHost.waitFor(() -> setting.application.initialized, 10000));
		setting.findViewById(R.id.pbbs_check_update).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		offer.dismiss();

		File data = File.createTempFile("forum", ".txt");
		Files.writeString(data.toPath(), Files.readString(new File("stubs/forum-data.txt").toPath())
				.replace("apk_version|11", "apk_version|10"));
		// The host restarts on a copy whose apk_version line reads 10 instead of 11.
		AppHost.start(data.getPath());
		setting.application.getSettingsStore().setMinVersionCode(0);
		setting.findViewById(R.id.pbbs_check_update).performClick();
		// This time a toast with the account_logout string appears instead of a dialog,
		// canCheckUpdate turns false within 5 s, and a further click only shows the wait message.
		assertTrue(AppHost.waitFor(() -> setting.getString(R.string.account_logout).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(AppHost.waitFor(() -> !setting.canCheckUpdate, 5000));
		setting.findViewById(R.id.pbbs_check_update).performClick();
		assertEquals(setting.getString(R.string.pbbs_update_wait_setting), ShadowToast.getTextOfLatestToast());
		data.delete();
	}
}
