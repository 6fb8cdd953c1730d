/*
 * Drives the skins screen, opened from the settings skin row, with archives fetched into the skin
 * directory by install, and checks downloading, applying, paging and deleting skins. Touches are
 * dispatched to the grid cells inside the tab pages, so taps and long presses go through the
 * grid's own gesture handling. A skin counts as applied when the success toast shows and the
 * stored skin name matches; tests then reload colours as the app does at start. setUp clears the
 * static download map and the installed skins so each test starts with none.
 */
package com.zaltenor.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import apphost.AppHost;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.model.ForumItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J44-J46: the skins screen, reached from the settings row. */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest {

	BbsApplication app;

	@Before
	public void setUp() throws Exception {
		// Static, so it is cleared here so downloads from an earlier test do not count.
		BbsSkins.sDownloadTasks.clear();
		AppHost.start("stubs/forum-data.txt");
		app = (BbsApplication) RuntimeEnvironment.getApplication();
		// Removes every installed archive, so a screen opened with none lists a single entry.
		CacheManager.getInstance().deleteRecursive(CacheManager.getSkinFile(null));
	}

	/**
	 * The count includes one entry beyond the archives: 1 with none installed, 3 with blue and
	 * green, 8 with blue and six copies.
	 */
	BbsSkins open(int count) throws Exception {
		BbsSetting setting = Robolectric.buildActivity(BbsSetting.class, Steps.fromHome(7)).setup().get();
		setting.findViewById(R.id.pbbs_skin).performClick();
		BbsSkins skins = Robolectric.buildActivity(BbsSkins.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		assertTrue(AppHost.waitFor(() -> skins.allSkins.size() == count, 10000));
		return skins;
	}

	/**
	 * Downloads the archive into the skin directory as id.als, overwriting an earlier copy, and
	 * returns that file.
	 */
	static File install(String id) throws Exception {
		File file = CacheManager.getSkinFile(id + ".als");
		try (InputStream in = new URL("http://skin.forum-app.example/skins/" + id + ".als").openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/**
	 * Searches the page on show only, so -1 also means the skin is not on this page.
	 */
	static int indexOf(BbsSkins skins, String name) {
		for (int i = 0; i < skins.visibleSkins.size(); i++)
			if (((ForumItem) skins.visibleSkins.get(i)).getName().equals(name))
				return i;
		return -1;
	}

	/** A finger on the cell of the adapter's grid: a tap, or held down for a long press. */
	static void touch(BbsSkins skins, Adapter adapter, int position, boolean hold) {
		ViewGroup pages = skins.findViewById(R.id.tabpages);
		GridView grid = null;
		// Walks the tab pages until it reaches the grid bound to this adapter; grid starts null,
		// so the first page is always examined.
		for (int i = 0; grid == null || grid.getAdapter() != adapter; i++)
			grid = pages.getChildAt(i).findViewById(R.id.grid);
		AppHost.idleFor(100); // the grid lays out its cells
		// Adapter position minus the first visible position gives the cell's child index.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A hold lasts the tap timeout plus the long-press timeout plus 100 ms, so the long press
		// fires before the UP; a tap lifts after 50 ms.
		AppHost.idleFor(hold ? ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100 : 50);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idleFor(300); // the pressed state shows, then the grid clicks
	}

	void apply(BbsSkins skins, String name) throws Exception {
		// Reset so the wait below sees only the toast from this tap.
		ShadowToast.reset();
		touch(skins, skins.skinAdapter, indexOf(skins, name), false);
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals(app.getString(R.string.set_apply_success), ShadowToast.getTextOfLatestToast());
		assertEquals(name, AppHelper.getSkins(app));
	}

	@Test
	public void onlineTabDownloadsSkinsAndLeavesFailedOnesUndone() throws Exception {
		BbsSkins skins = open(1);
		// The online tab lists two skins, whose preview images load 96 pixels high.
		skins.onlineTabRadio.setChecked(true);
		assertTrue(AppHost.waitFor(() -> skins.onlineSkins.size() == 2, 10000));
		ImageButton preview = skins.onlineAdapter.getView(0, null, null).findViewById(R.id.button);
		assertTrue(AppHost.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight() == 96, 10000));

		touch(skins, skins.onlineAdapter, 0, false);
		ForumItem blue = (ForumItem) skins.onlineSkins.get(0);
		// By the time blue appears in the static map its download has finished: the item's
		// position reads 100 and config.xml has been extracted.
		assertTrue(AppHost.waitFor(() -> BbsSkins.sDownloadTasks.containsKey("blue"), 10000));
		assertEquals(100, blue.getPosition());
		assertTrue(new File(CacheManager.getSkinFile("blue"), "config.xml").exists());

		File data = File.createTempFile("forum", ".txt");
		// The regex removes the newline and the rest of the line starting "green|", so the
		// restarted host's data has no green line and the second download fails.
		Files.writeString(data.toPath(), Files.readString(new File("stubs/forum-data.txt").toPath())
				.replaceAll("\ngreen\\|.*", ""));
		AppHost.start(data.getPath());
		touch(skins, skins.onlineAdapter, 1, false);
		// A failed download leaves the screen's own map and never enters the static one.
		assertTrue(AppHost.waitFor(() -> !skins.downloadTasks.containsKey("green"), 10000));
		assertFalse(BbsSkins.sDownloadTasks.containsKey("green"));
		data.delete();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes image files as a device does
	public void appliedSkinKeepsItsColoursAfterRestart() throws Exception {
		install("blue");
		install("green");
		BbsSkins skins = open(3);
		apply(skins, "blue");
		// What the app does at its next start (BbsApplication.initSettings).
		app.getSkinManager().loadColors(app, app.getSkinsPath(), "config.xml");
		// Reloading as at startup gives blue's accent; after applying green the same reload gives
		// green's, and a new settings screen colours its title with it.
		assertEquals(Color.parseColor("#ff1a3a6b"), app.getSkinManager().getAccentColor());
		apply(skins, "green");
		app.getSkinManager().loadColors(app, app.getSkinsPath(), "config.xml");
		assertEquals(Color.parseColor("#ff17401f"), app.getSkinManager().getAccentColor());
		BbsSetting setting = Robolectric.buildActivity(BbsSetting.class).setup().get();
		assertEquals(Color.parseColor("#ff17401f"), ((TextView) setting.findViewById(R.id.pbbs_text)).getCurrentTextColor());
		// A skin image that doesn't decode gives way to the app's own.
		Files.write(new File(app.getSkinsPath(), "bg_listitem_day_press.png").toPath(), new byte[] {1, 2, 3});
		// Building the screen must not fail on a three-byte skin image that does not decode.
		Robolectric.buildActivity(BbsSetting.class).setup();

		// Cell 0 is the entry with no archive; tapping it stores an empty skin name.
		touch(skins, skins.skinAdapter, 0, false);
		assertEquals("", AppHelper.getSkins(app));
	}

	@Test
	public void installedSkinsArePagedBySix() throws Exception {
		File blue = install("blue");
		// Blue, six copies of it and the default give 8 entries: 6 on page 1 and 2 on page 2.
		for (int i = 1; i < 7; i++)
			Files.copy(blue.toPath(), CacheManager.getSkinFile("copy" + i + ".als").toPath());
		BbsSkins skins = open(8);
		TextView next = skins.findViewById(R.id.skin_next_button);
		assertEquals("1/2", skins.pageIndicator.getText().toString());
		assertTrue(next.isEnabled());
		assertFalse(skins.findViewById(R.id.skins_prev_button).isEnabled());
		next.performClick();
		assertEquals(2, skins.visibleSkins.size());
		assertEquals("2/2", skins.pageIndicator.getText().toString());
		assertFalse(next.isEnabled());

		// Switching to the online tab and back returns the installed grid to page 1.
		skins.onlineTabRadio.setChecked(true);
		skins.skinTabRadio.setChecked(true);
		assertTrue(AppHost.waitFor(() -> skins.visibleSkins.size() == 6, 10000));
		assertEquals("1/2", skins.pageIndicator.getText().toString());
		assertTrue(next.isEnabled());
	}

	@Test
	public void deletingTheCurrentSkinReturnsToDefault() throws Exception {
		File archive = install("blue");
		install("green");
		BbsSkins skins = open(3);
		apply(skins, "blue");
		// Long-pressing green and cancelling deletes nothing, and blue stays the applied skin.
		touch(skins, skins.skinAdapter, indexOf(skins, "green"), true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(((ForumItem) skins.visibleSkins.get(indexOf(skins, "blue"))).isVisible()); // still marked applied
		assertEquals("blue", AppHelper.getSkins(app));
		// Deleting blue, the applied skin, removes its archive and extracted directory and clears
		// the stored name, returning to the default.
		touch(skins, skins.skinAdapter, indexOf(skins, "blue"), true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> app.getString(R.string.set_del_skin_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(archive.exists());
		assertFalse(CacheManager.getSkinFile("blue").exists());
		assertEquals("", AppHelper.getSkins(app));
		assertEquals(-1, indexOf(skins, "blue"));
	}
}
