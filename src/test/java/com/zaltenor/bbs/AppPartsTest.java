/*
 * Robolectric tests for app-wide behaviour against the stub forum server. They cover the startup
 * config and splash image, login restored on reconnect, the menu-key popup with its night and exit
 * items, the update offer and download service, the network and media broadcast receivers, and the
 * crash and number-parse logging. Each test starts the server with the stock data and works on the
 * real BbsApplication instance. Screens are driven through key events and broadcasts, and
 * asynchronous work is awaited with AppHost.waitFor and AppHost.idle.
 */
package com.zaltenor.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import apphost.AppHost;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.cache.CrashHandler;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J02, J03, J04 (menu), J05, J06 and the parts that run by themselves: receivers, crash handler, error log. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

	BbsApplication app;

	@Before
	public void setUp() throws Exception {
		AppHost.start("stubs/forum-data.txt");
		app = (BbsApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Only key-down events are needed, because the tests drive screens by calling onKeyDown
	 * directly.
	 */
	static KeyEvent key(int code) {
		return new KeyEvent(KeyEvent.ACTION_DOWN, code);
	}

	/**
	 * Reads the notification's main text from its extras; a notification without one throws
	 * NullPointerException.
	 */
	static String text(Notification note) {
		return note.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/**
	 * Pressing the menu key must show the popup; the returned grid is where the tests click menu
	 * items by position.
	 */
	static GridView openMenu(SuperActivity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.KEYCODE_MENU));
		assertTrue(screen.mPopupWindow.isShowing());
		return screen.mPopupWindow.getContentView().findViewById(R.id.bottom_popupmenu_gridview);
	}

	@Test
	public void configIsAppliedAndNewSplashShownAtNextLaunch() throws Exception {
		// Initialization counts as done once the splash name is no longer empty. The config also
		// sets the update flag and the custom mode name, which the home grid shows at position 6.
		assertTrue(AppHost.waitFor(() -> app.initialized && !AppHelper.getSplashName(app).equals(""), 10000));
		assertTrue(app.isUpdateAvailable());
		assertEquals("Board overview", AppHelper.getCustomModeName(app));
		assertFalse(AppHelper.isAdvClosed(app));
		BbsHome home = Robolectric.buildActivity(BbsHome.class).setup().get();
		GridView grid = home.findViewById(R.id.home_grid);
		assertEquals("Board overview", ((TextView) grid.getAdapter().getView(6, null, grid)
				.findViewById(R.id.home_menu_item_text)).getText().toString());

		// A splash screen built after that shows the new image, checked by its 200-pixel height.
		BbsSplash splash = Robolectric.buildActivity(BbsSplash.class).setup().get();
		BitmapDrawable image = (BitmapDrawable) splash.findViewById(R.id.splash_layout).getBackground();
		assertEquals(200, image.getBitmap().getHeight());
	}

	@Test
	public void savedLoginIsRestoredWhenTheNetworkComesUp() throws Exception {
		assertTrue(AppHost.waitFor(() -> app.initialized, 10000));
		Steps.logIn("alice");

		// A new start: the session is only in the saved account.
		BbsApplication.cookie = "";
		// Together with the line above, this clears the cookie, user key, initialized flag and
		// login flag, as at a new start. The connectivity broadcast then runs initialization
		// again, which logs in from the saved account.
		app.getUserStore().setKey(null);
		app.initialized = false;
		AppHelper.setLogined(app, false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppHost.waitFor(() -> app.initialized, 10000));
		assertTrue(AppHelper.isLogined(app));
		BbsHome home = Robolectric.buildActivity(BbsHome.class).setup().get();
		assertTrue(((TextView) home.findViewById(R.id.home_title_text)).getText().toString().endsWith("alice"));
	}

	@Test
	public void menuKeyOpensPopupWhoseItemsGoWhereTheySend() {
		BbsHome home = Robolectric.buildActivity(BbsHome.class).setup().get();
		// Targets are listed by menu position; position 4 is the night item, tested separately, so
		// it is skipped.
		Class[] targets = {BbsForum.class, BbsAccount.class, BbsAccount.class, BbsCustom.class, null,
				BbsCollection.class, BbsSetting.class};
		for (int i = 0; i < targets.length; i++) {
			if (targets[i] == null)
				continue;
			openMenu(home).performItemClick(null, i, i);
			assertFalse(home.mPopupWindow.isShowing());
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			// Each target is started with exactly FLAG_ACTIVITY_CLEAR_TOP, and the popup closes.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		}
		BbsSetting setting = Robolectric.buildActivity(BbsSetting.class).setup().get();
		// On the settings screen, the settings item at position 6 starts nothing.
		openMenu(setting).performItemClick(null, 6, 6);
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void menuNightItemRethemesTheScreen() {
		BbsHome home = Robolectric.buildActivity(BbsHome.class).setup().get();
		GridView menu = openMenu(home);
		// Position 4 turns night mode on: the home title takes the night colour, and the item's
		// label changes to day mode.
		menu.performItemClick(null, 4, 4);
		assertTrue(AppHelper.isNightMode(app));
		assertEquals(app.getResources().getColor(R.color.ui_big_night_text),
				((TextView) home.findViewById(R.id.home_title_text)).getCurrentTextColor());
		assertEquals(app.getString(R.string.day_mode), ((TextView) menu.getAdapter().getView(4, null, menu)
				.findViewById(R.id.item_text)).getText().toString());
		View first = menu.getAdapter().getView(0, null, menu); // a recycled row shows its new position
		assertEquals(app.getResources().getStringArray(R.array.menu_names)[1], ((TextView) menu.getAdapter()
				.getView(1, first, menu).findViewById(R.id.item_text)).getText().toString());
	}

	/**
	 * Written by the exit guard below and reset to -1 before each exit, so a value of 0 proves
	 * System.exit(0) was called.
	 */
	static int exitStatus;

	@Test
	public void exitAsksOnHomeAndMenuFinishesEveryScreen() {
		ActivityController<BbsHome> home = Robolectric.buildActivity(BbsHome.class).setup();
		BbsSetting setting = Robolectric.buildActivity(BbsSetting.class).setup().get();
		exitStatus = -1;
		// System.exit would end the test JVM: the guard records the status and stops the call instead.
		SecurityManager guard = new SecurityManager() {
			// Allows every other permission check, so only exit is intercepted.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit");
			}
		};
		System.setSecurityManager(guard);
		try {
			home.get().onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK));
			// The negative button keeps the home screen open; the positive one finishes it and
			// calls System.exit(0), which the guard turns into the caught SecurityException.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AppHost.idle();
			assertFalse(home.get().isFinishing());
			home.get().onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK));
			try {
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				AppHost.idle();
			} catch (SecurityException e) {
			}
			assertTrue(home.get().isFinishing());
			assertEquals(0, exitStatus);

			exitStatus = -1;
			try {
				// Menu position 7 on the settings screen exits the same way.
				openMenu(setting).performItemClick(null, 7, 7);
			} catch (SecurityException e) {
			}
			assertTrue(setting.isFinishing());
			assertEquals(0, exitStatus);
		} finally {
			System.setSecurityManager(null);
			// Keeps a screen on the stack, as before, so a later destroy does not end the JVM.
			ActivityStack.addActivity(home.get());
		}
	}

	@Test
	public void homeOffersUpdateOnceAndServiceDownloadsIt() throws Exception {
		ActivityController<BbsHome> home = Robolectric.buildActivity(BbsHome.class).setup();
		assertTrue(AppHost.waitFor(() -> app.initialized && home.get().items.size() > 0, 15000));
		// A second of idle time lets the offer dialog appear; its message ends with ": 11", the
		// same 11 that names the downloaded file below.
		AppHost.idleFor(1000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().endsWith(": 11"));
		home.get().items.clear();
		// Pausing and resuming reloads the home items; the latest dialog still being the same
		// object shows the offer is not made again.
		home.pause().resume();
		assertTrue(AppHost.waitFor(() -> home.get().items.size() > 0, 15000));
		AppHost.idleFor(2000);
		assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Accepting the offer starts UpdateService with the file URL in the down_url extra.
		Intent start = shadowOf(app).getNextStartedService();
		String url = start.getStringExtra("down_url");
		assertTrue(url, url.endsWith("/download/forum_11.apk"));

		// The service is run by hand with that intent. Once it stops itself, it has started the
		// package installer on a non-empty file and posted notification 111 with the success text.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		assertTrue(AppHost.waitFor(() -> shadowOf(service).isStoppedBySelf(), 10000));
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		NotificationManager notes = app.getSystemService(NotificationManager.class);
		assertEquals(app.getString(R.string.service_success), text(shadowOf(notes).getNotification(111)));

		// A URL the server lacks makes the service stop with the error text under the same
		// notification id, 111.
		UpdateService failed = Robolectric.buildService(UpdateService.class, start.putExtra("down_url", url + ".missing"))
				.create().startCommand(0, 2).get();
		assertTrue(AppHost.waitFor(() -> shadowOf(failed).isStoppedBySelf(), 10000));
		assertEquals(app.getString(R.string.service_error), text(shadowOf(notes).getNotification(111)));
	}

	@Test
	public void networkReceiverFollowsConnectivity() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// With no active network, the app marks itself offline and toasts the lost-network
		// message.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle();
		assertFalse(app.isNetworkAvailable());
		assertEquals(app.getString(R.string.error_network_lost), ShadowToast.getTextOfLatestToast());

		// Resetting the flag first means the wait below passes only when reconnecting runs
		// initialization again.
		app.initialized = false;
		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle();
		assertTrue(app.isNetworkAvailable());
		assertTrue(AppHost.waitFor(() -> app.initialized, 10000));
	}

	@Test
	public void mediaReceiverFollowsStorageState() {
		// The storage state is set before each broadcast, so the writable flag read after idling
		// can be checked against it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		AppHost.idle();
		assertFalse(app.isStorageWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		AppHost.idle();
		assertTrue(app.isStorageWritable());
	}

	@Test
	public void crashesAndBadNumbersAreWrittenToErrorLog() throws Exception {
		File log = CacheManager.getLogFile("error.log");
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passedOn = new Throwable[1];
		// A recording handler is installed before CrashHandler.init, so the test can see that the
		// crash is both written to the log and passed on to that handler; the original handler is
		// restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
		try {
			CrashHandler.getInstance().init(app, log);
			String message = "crash " + System.nanoTime();
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException(message);
			});
			crashing.start();
			crashing.join();
			assertEquals(message, passedOn[0].getMessage());
			assertTrue(Files.readString(log.toPath()).contains("IllegalStateException: " + message));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}

		// parseIntSafe returns -100 for text that is not a number and logs the
		// NumberFormatException; the test waits for the log write, and a failed read counts as not
		// yet written.
		assertEquals(-100, AppHelper.parseIntSafe("7x"));
		assertTrue(AppHost.waitFor(() -> {
			try {
				return Files.readString(log.toPath()).contains("For input string: \"7x\"");
			} catch (Exception e) {
				return false;
			}
		}, 5000));
	}
}
