/*
 * Robolectric tests for the reading history, local and server favourites, the custom module web
 * page and the recommended apps page. Each test restarts the stub host from a data file, waits for
 * the application to finish initializing, and seeds or checks thread records through a
 * DatabaseManager bound to the same application. Screens are built from the intents the home
 * grid's cells produce, then driven through their fields, views and click handlers. Store-level
 * tests call DatabaseManager and BbsCustom.synCookies directly.
 */
package com.zaltenor.bbs;

import static com.zaltenor.bbs.Steps.confirm;
import static com.zaltenor.bbs.Steps.fromHome;
import static com.zaltenor.bbs.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;

import apphost.AppHost;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.model.UserInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** J35-J39: history, local and server favourites, the custom module page and the recommended apps page. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

	/**
	 * The module address both the custom page test and the cookie hand-over test check against.
	 */
	private static final String CUSTOM = "http://bbs.forum.example/page/custom.html";
	private BbsApplication app;
	private DatabaseManager db;

	@Before
	public void setUp() throws Exception {
		AppHost.start("stubs/forum-data.txt");
		app = (BbsApplication) RuntimeEnvironment.getApplication();
		// Every test depends on this wait. A 30 s timeout fails setUp before any test body runs.
		assertTrue(AppHost.waitFor(() -> app.initialized, 30000)); // the config the network brings
		db = new DatabaseManager(app);
	}

	/**
	 * Checking the intent's target first makes a home cell that opens the wrong screen fail here,
	 * instead of building an activity from an unrelated intent.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The tests treat getName as the thread id: post stores the tid there, and the assertions
	 * compare it with those numbers.
	 */
	private static String tid(ArrayList list, int i) {
		return ((UserInfo) list.get(i)).getName();
	}

	/**
	 * Assumes the window background is a ColorDrawable; any other drawable fails the cast. Night
	 * mode is expected to give 0xff1c1c1c.
	 */
	private static int background(Activity a) {
		return ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor();
	}

	/** A thread page's record, as BbsPostsContent writes it: read at (or starred at) time t. */
	private void post(int tid, boolean starred, boolean read, long t) {
		// The same t fills every time field, so ordering by read time or star time both follow t.
		// The starred and read flags are set independently.
		db.insertPost("1", "" + tid, "Thread " + tid, "alice", "1", "0", "0", "" + t, "" + t, "", starred, "" + t,
				read, "" + t, "1", "1");
	}

	@Test
	public void historyListsNewestFirstInPagesOpensAndDeletes() throws Exception {
		// Read times run 1001..1050, so tid 50 is newest. With 15 a page: page 1 is 50..36, page 2
		// is 35..21, page 3 is 20..6, and page 4 is 5..1. That gives 4/4 with tid 1 in row 4, and
		// page 3 opening on 20.
		for (int i = 1; i <= 50; i++)
			post(i, false, true, 1000 + i);
		BbsHistory history = start(BbsHistory.class, fromHome(4));
		assertTrue(AppHost.waitFor(() -> history.allItems.size() == 50, 30000));
		assertEquals("50", tid(history.pageItems, 0));
		assertEquals(15, history.pageItems.size());
		assertEquals("1/4", text(history.pageIndicator));
		history.lastPageView.performClick();
		assertEquals("4/4", text(history.pageIndicator));
		assertEquals("1", tid(history.pageItems, 4));
		history.prevPageView.performClick();
		assertEquals("3/4", text(history.pageIndicator));
		assertEquals("20", tid(history.pageItems, 0));

		ListView list = (ListView) history.findViewById(R.id.histcollect_listview);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals(BbsPostsContent.class.getName(), open.getComponent().getClassName());
		assertEquals("20", ((UserInfo) open.getSerializableExtra("info")).getName());

		// Deleting row 0 of page 3 (tid 20) leaves 19 on top and 49 records in the store.
		history.historyAdapter.getView(0, null, list).findViewById(R.id.post_action).performClick();
		confirm();
		assertEquals("19", tid(history.pageItems, 0));
		assertEquals(49, db.getPostList(DatabaseManager.READABLE).size());

		// Clearing everything makes getPostList return null, not an empty list.
		history.findViewById(R.id.top_title_bar1_rightbtn).performClick();
		confirm();
		assertNull(db.getPostList(DatabaseManager.READABLE));
		assertEquals(View.VISIBLE, history.listContainer.getVisibility());
	}

	@Test
	public void localFavouritesPageOpenAndStayRemoved() throws Exception {
		Steps.logIn("alice");
		AppHelper.setNightMode(app, true);
		// Sixteen starred posts at 2001..2016 split into two pages. Page 1 starts with 16, and
		// page 2 holds only tid 1.
		for (int i = 1; i <= 16; i++)
			post(i, true, false, 2000 + i);
		Intent intent = fromHome(5);
		BbsCollection favs = start(BbsCollection.class, intent);
		assertEquals(0xff1c1c1c, background(favs));
		favs.collectionTab.performClick();
		assertTrue(AppHost.waitFor(() -> favs.allCollections.size() == 16, 30000));
		assertEquals("1/2", text(favs.pageIndicator));
		assertEquals("16", tid(favs.visibleCollections, 0));
		favs.nextPageBtn.performClick();
		assertEquals("2/2", text(favs.pageIndicator));
		assertEquals("1", tid(favs.visibleCollections, 0));
		favs.firstPageBtn.performClick();

		// Position 1 maps straight to row 1 of the visible page (16, 15, ...), so it opens 15.
		favs.onItemClick(null, null, 1, 1);
		assertEquals("15", ((UserInfo) shadowOf(favs).getNextStartedActivity().getSerializableExtra("info")).getName());
		favs.collectionAdapter.getView(0, null, null).findViewById(R.id.btn_collection_action).performClick();
		confirm();
		assertEquals("15", tid(favs.visibleCollections, 0));

		// A fresh screen reads 15 first from the store, which shows the removal of 16 was
		// persisted and not only dropped from the list.
		BbsCollection again = start(BbsCollection.class, intent);
		again.collectionTab.performClick();
		assertTrue(AppHost.waitFor(() -> again.allCollections.size() == 15, 30000));
		assertEquals("15", tid(again.allCollections, 0));
	}

	@Test
	public void serverFavouritesOpenAsTheHomeCellAsksPageAndRefresh() throws Exception {
		// Twelve rows are appended. The plain stub alone gives 2 favourites (see the refresh
		// below), so the server holds 14: a first page of 10 and a second of 4.
		StringBuilder data = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/forum-data.txt")), "UTF-8"));
		data.append("\n[favs]\n");
		for (int t = 2; t <= 13; t++)
			data.append("1|").append(t).append('|').append(t).append("h\n");
		Path file = Files.createTempFile("favs", ".txt");
		Files.write(file, data.toString().getBytes("UTF-8"));
		AppHost.start(file.toString());
		Steps.logIn("alice");
		Intent intent = fromHome(5);
		// Cell 5 asks for tab 1, the server favourites. The local test reuses this intent but
		// switches to its own tab by clicking it.
		assertEquals(1, intent.getIntExtra("tab", 0));
		BbsCollection favs = start(BbsCollection.class, intent);
		assertTrue(favs.replyTab.isChecked());
		assertEquals(View.VISIBLE, favs.refreshBtn.getVisibility());
		assertTrue(AppHost.waitFor(() -> favs.replyItems.size() == 10, 30000));
		assertEquals("Which phone do you use?", ((UserInfo) favs.replyItems.get(1)).getUrl());
		assertEquals("1/2", text(favs.pageIndicator));
		// The first item's note is kept so the next visit can prove it shows the cached page. That
		// page is served after the host is restarted on data without these favourites.
		String saved = ((UserInfo) favs.replyItems.get(0)).getNote();
		favs.nextPageBtn.performClick();
		assertTrue(AppHost.waitFor(() -> favs.replyPage == 2, 30000));
		assertEquals(4, favs.replyItems.size());
		assertEquals("2/2", text(favs.pageIndicator));
		favs.onItemClick(null, null, 2, 2);
		assertEquals("26", ((UserInfo) shadowOf(favs).getNextStartedActivity().getSerializableExtra("info")).getName());

		// The next visit shows the cached first page, then refresh asks the server again.
		AppHost.start("stubs/forum-data.txt");
		Steps.logIn("alice");
		BbsCollection again = start(BbsCollection.class, intent);
		assertTrue(AppHost.waitFor(() -> again.replyItems.size() == 10, 30000));
		assertEquals(saved, ((UserInfo) again.replyItems.get(0)).getNote());
		again.refreshBtn.performClick();
		// Refresh goes to the plain stub's data: 2 favourites, one page.
		assertTrue(AppHost.waitFor(() -> again.replyItems.size() == 2, 30000));
		assertEquals("1/1", text(again.pageIndicator));
	}

	@Test
	public void customModuleOpensOnTheModuleAddressWithTheSessionCookie() throws Exception {
		Steps.logIn("alice");
		AppHelper.setNightMode(app, true);
		Intent intent = fromHome(6);
		assertEquals("Board overview", intent.getStringExtra("title"));
		BbsCustom page = start(BbsCustom.class, intent);
		assertEquals(0xff1c1c1c, background(page));
		ShadowWebView web = shadowOf(page.mWebView);
		assertEquals(CUSTOM, web.getLastLoadedUrl());
		// After login the web view's cookie jar must carry the session id for the module address.
		assertTrue(CookieManager.getInstance().getCookie(CUSTOM).startsWith("sid="));
		assertFalse(web.wasClearCacheCalled());
		page.findViewById(R.id.top_title_bar1_rightbtn).performClick();
		// The title bar's right button clears the web cache and reloads the same address.
		assertTrue(web.wasClearCacheCalled() && CUSTOM.equals(web.getLastLoadedUrl()));
		// Returning true for a link on the forum host means the web view does not load it. The
		// page instead starts an ACTION_VIEW intent, checked next.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.mWebView, "http://bbs.forum.example/x"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

		// Settings is a second way in and must load the same module address.
		BbsSetting settings = Robolectric.buildActivity(BbsSetting.class).setup().get();
		settings.findViewById(R.id.pbbs_custom).performClick();
		BbsCustom fromSettings = Steps.next(settings, BbsCustom.class).get();
		assertEquals(CUSTOM, shadowOf(fromSettings.mWebView).getLastLoadedUrl());
	}

	@Test
	public void recommendedAppsOpenFromSettingsWithTheSessionCookie() throws Exception {
		Steps.logIn("alice");
		String url = "http://bbs.forum.example/page/apps.html";
		BbsSetting settings = Robolectric.buildActivity(BbsSetting.class).setup().get();
		settings.findViewById(R.id.setting_app_recommend_layout).performClick();
		BbsAppRecommend page = Steps.next(settings, BbsAppRecommend.class).get();
		// Polled rather than read once, since the page's URL is awaited for up to 30 s.
		assertTrue(AppHost.waitFor(() -> url.equals(shadowOf(page.webView).getLastLoadedUrl()), 30000));
		assertTrue(CookieManager.getInstance().getCookie(url).startsWith("sid="));
	}

	@Test
	public void favouriteAndHistoryStatesOfOneThreadStayApart() throws Exception {
		// Thread 7 is starred and read; thread 8 is read only.
		post(7, true, true, 100);
		post(8, false, true, 200);
		db.updatePostState(DatabaseManager.COLLECTIONS, "7", false, null, "1", "Thread 7", "1");
		// Unstarring 7 empties the favourites but leaves both threads in the history, so the two
		// flags live apart.
		assertNull(db.getPostList(DatabaseManager.COLLECTIONS));
		assertEquals(2, db.getPostList(DatabaseManager.READABLE).size());
		db.updatePostState(DatabaseManager.READABLE, "8", false, null, "1", "Thread 8", "1");
		db.updatePostState(DatabaseManager.COLLECTIONS, "8", true, "300", "1", "Thread 8", "1");
		assertEquals("7", tid(db.getPostList(DatabaseManager.READABLE), 0));
		assertEquals("8", tid(db.getPostList(DatabaseManager.COLLECTIONS), 0));
		assertFalse(db.isPostCollected("7"));
	}

	@Test
	public void cookieHandOverSetsEachPartAndKeepsCookiesWithoutASession() throws Exception {
		// Each name=value part of the session cookie string must reach the jar separately. An
		// empty session string then leaves the jar exactly as it was.
		BbsApplication.cookie = "sid=abc; auth=xyz;";
		BbsCustom.synCookies(app, CUSTOM);
		String cookies = CookieManager.getInstance().getCookie(CUSTOM);
		assertTrue(cookies.contains("sid=abc") && cookies.contains("auth=xyz"));
		BbsApplication.cookie = "";
		BbsCustom.synCookies(app, CUSTOM);
		assertEquals(cookies, CookieManager.getInstance().getCookie(CUSTOM));
	}
}
