package com.zaltenor.bbs;

import static com.zaltenor.bbs.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apphost.AppHost;

import com.jalrelia.adapter.FavoriteAdapter;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.RefreshListView;
import com.jalrelia.model.ThreadItem;
import com.jalrelia.model.UserInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J07..J11: the home feed, the board list, followed boards, a board's threads with paging, the filter. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/** The starting data with 20 more boards, so that the board list has a second page. */
	static final String DATA = "target/browse-data.txt";

	@Before
	public void setUp() throws Exception {
		StringBuilder boards = new StringBuilder("\n[boards]\n");
		for (int fid = 5; fid <= 24; fid++)
			boards.append(fid).append("|Board ").append(fid).append("|\n");
		write(DATA, boards.toString());
		AppHost.start(DATA);
	}

	static void write(String file, String extra) throws Exception {
		String data = new String(Files.readAllBytes(Paths.get("stubs/forum-data.txt")), StandardCharsets.UTF_8);
		Files.write(Paths.get(file), (data + extra).getBytes(StandardCharsets.UTF_8));
	}

	/** The home screen as the launcher's splash screen starts it, with its feed loaded. */
	static BbsHome home() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(BbsSplash.class, launch).setup().get();
		AppHost.idleFor(1500);
		BbsHome home = Robolectric.buildActivity(BbsHome.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		assertTrue(AppHost.waitFor(() -> home.items.size() > 0, 15000));
		return home;
	}

	/** The board screen as the home grid's first cell opens it, with its first page of boards. */
	static ActivityController<BbsForum> forum(BbsHome home) throws Exception {
		((GridView) home.findViewById(R.id.home_grid)).performItemClick(null, 0, 0);
		ActivityController<BbsForum> forum = next(home, BbsForum.class);
		assertTrue(AppHost.waitFor(() -> forum.get().threads.size() > 0, 15000));
		return forum;
	}

	static RefreshListView list(BbsForum forum, FavoriteAdapter adapter) {
		ViewGroup pager = (ViewGroup) forum.findViewById(R.id.bbs_pager);
		for (int i = 0; ; i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.refresh_listview);
			if (((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() == adapter)
				return (RefreshListView) list;
		}
	}

	/** Taps the star of the board row at the position (row 0 is the first board). */
	static CheckBox star(BbsForum forum, FavoriteAdapter adapter, int position) {
		View row = adapter.getView(position, null, list(forum, adapter));
		CheckBox star = (CheckBox) row.findViewById(R.id.plate_list_item_collection);
		star.performClick();
		return star;
	}

	/** Follows are stamped in whole seconds: waits for the next one. */
	static void nextSecond() throws Exception {
		long now = AppHelper.currentTimeSeconds();
		assertTrue(AppHost.waitFor(() -> AppHelper.currentTimeSeconds() > now, 2000));
	}

	static String names(java.util.List boards) {
		StringBuilder names = new StringBuilder();
		for (Object board : boards)
			names.append(((ThreadItem) board).getAuthor()).append(';');
		return names.toString();
	}

	/** A board's thread list as a tap on its row in the board list opens it, with its first page. */
	static BbsPosts posts(BbsForum forum, int row) throws Exception {
		list(forum, forum.threadAdapter).performItemClick(null, row, 0);
		BbsPosts posts = next(forum, BbsPosts.class).get();
		assertTrue(AppHost.waitFor(() -> indicator(posts).length() > 0, 15000));
		return posts;
	}

	static String indicator(Activity posts) {
		return ((TextView) posts.findViewById(R.id.txt_indicator)).getText().toString();
	}

	static String title(BbsPosts posts, int row) {
		ListView list = (ListView) posts.findViewById(R.id.list_posts);
		if (list.getCount() <= row)
			return "";
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.home_list_text_1)).getText().toString();
	}

	/** Clicks the view and waits until the page indicator reads the text. */
	static void page(BbsPosts posts, int id, String indicator) throws Exception {
		posts.findViewById(id).performClick();
		assertTrue(indicator, AppHost.waitFor(() -> indicator(posts).equals(indicator), 15000));
	}

	@Test
	public void homeFeedOpensThreadsAndRefreshesByPull() throws Exception {
		BbsHome home = home();
		assertEquals("Welcome to the forum", ((UserInfo) home.items.get(0)).getUrl());
		assertEquals(20, home.items.size());

		// B27: the update dialog is shown once the config has come, and the home poll stops.
		assertTrue(AppHost.waitFor(() -> home.app.initialized, 15000));
		AppHost.idleFor(1100);
		assertTrue(home.hasLoaded);
		int dialogs = ShadowDialog.getShownDialogs().size();

		home.refreshList.performItemClick(null, 2, 0);
		Intent thread = shadowOf(home).getNextStartedActivity();
		assertEquals(BbsPostsContent.class.getName(), thread.getComponent().getClassName());
		assertEquals(((UserInfo) home.items.get(1)).getName(), ((UserInfo) thread.getSerializableExtra("info")).getName());

		// A pull fetches the feed again: a thread posted since then shows on top.
		write(DATA, "[threads]\n32|4|0|0|2|1m|0|Fresh thread|<p>New.</p>\n");
		AppHost.start(DATA);
		home.onPositive();
		assertTrue(AppHost.waitFor(() -> ((UserInfo) home.items.get(0)).getUrl().equals("Fresh thread"), 15000));
		assertFalse(home.isRefreshing);

		// A second pull within 8 s sends nothing and says so; after 8 s a pull works again.
		ShadowToast.reset();
		home.onPositive();
		AppHost.idleFor(1500);
		assertEquals("Just refreshed, please wait a moment.", ShadowToast.getTextOfLatestToast());
		AppHost.idleFor(6500);
		assertTrue(home.canRefresh);
		AppHost.idleFor(1100);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// The next start shows the stored feed while it is fresh (under 900 s), without asking the server.
		AppHost.start("stubs/forum-data.txt");
		assertEquals("Fresh thread", ((UserInfo) home().items.get(0)).getUrl());
	}

	@Test
	public void boardListPagesOnAndOpensABoard() throws Exception {
		BbsForum forum = forum(home()).get();
		RefreshListView list = list(forum, forum.threadAdapter);
		assertEquals(20, forum.threads.size());
		assertTrue(names(forum.threads).startsWith("General;Photography;Help desk;Off-topic;Board 5;"));
		assertEquals(View.VISIBLE, list.getFooterView().getVisibility());

		list.getFooterView().performClick();
		assertTrue(AppHost.waitFor(() -> forum.threads.size() == 24, 15000));
		assertEquals("Board 24", ((ThreadItem) forum.threads.get(23)).getAuthor());
		assertEquals(View.GONE, list.getFooterView().getVisibility());

		forum.findViewById(R.id.refreshBtn).performClick(); // page 1 again, the footer back
		assertTrue(AppHost.waitFor(() -> forum.threads.size() == 20, 15000));
		assertEquals("General", ((ThreadItem) forum.threads.get(0)).getAuthor());
		assertEquals(View.VISIBLE, list.getFooterView().getVisibility());

		forum.findViewById(R.id.refreshBtn).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		AppHost.idleFor(1000);
		assertEquals("Just refreshed, please wait a moment.", ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());

		list.performItemClick(null, 2, 0);
		ThreadItem board = (ThreadItem) shadowOf(forum).getNextStartedActivity().getSerializableExtra("info");
		assertEquals("2", board.getTitle());
		assertEquals("Photography", board.getAuthor());
	}

	@Test
	public void followedBoardsListNewestFirstAndStay() throws Exception {
		BbsHome home = home();
		ActivityController<BbsForum> screen = forum(home);
		BbsForum forum = screen.get();
		assertTrue(star(forum, forum.threadAdapter, 2).isChecked());
		nextSecond();
		star(forum, forum.threadAdapter, 0);
		forum.followTab.performClick();
		assertEquals(1, forum.tabIndex);
		assertEquals("General;Help desk;", names(forum.follows));
		list(forum, forum.followAdapter).performItemClick(null, 2, 0);
		assertEquals("3", ((ThreadItem) shadowOf(forum).getNextStartedActivity().getSerializableExtra("info")).getTitle());
		screen.pause().stop().destroy();

		// Back on the screen: the followed boards come from the store, newest first on either way to tab 1.
		screen = forum(home);
		forum = screen.get();
		assertEquals("General;Help desk;", names(forum.follows));
		forum.followTab.performClick();
		assertEquals("General;Help desk;", names(forum.follows));
		assertFalse(star(forum, forum.followAdapter, 1).isChecked());
		assertEquals("General;", names(forum.follows));
		screen.pause().stop().destroy();

		// B21: the unfollow stays; following it again puts it first.
		screen = forum(home);
		forum = screen.get();
		assertEquals("General;", names(forum.follows));
		nextSecond();
		star(forum, forum.threadAdapter, 2);
		screen.pause().stop().destroy();
		assertEquals("Help desk;General;", names(forum(home).get().follows));
	}

	@Test
	public void boardThreadsPageAndJump() throws Exception {
		BbsPosts posts = posts(forum(home()).get(), 1);
		assertEquals("General", ((TextView) posts.findViewById(R.id.txt_posts_title)).getText().toString());
		assertEquals("1/3", indicator(posts));
		assertEquals("Welcome to the forum", title(posts, 0));
		assertFalse(posts.findViewById(R.id.btn_first).isEnabled());
		assertFalse(posts.findViewById(R.id.btn_prev).isEnabled());

		page(posts, R.id.btn_next, "2/3");
		assertEquals("Weekend meetup in the park", title(posts, 0));
		assertTrue(posts.findViewById(R.id.btn_prev).isEnabled());
		page(posts, R.id.btn_last, "3/3");
		assertEquals(5, ((ListView) posts.findViewById(R.id.list_posts)).getCount());
		assertFalse(posts.findViewById(R.id.btn_next).isEnabled());
		assertFalse(posts.findViewById(R.id.btn_last).isEnabled());
		page(posts, R.id.btn_prev, "2/3");
		page(posts, R.id.btn_first, "1/3");

		// The jump panel: the wheel holds pages 1..3, turning it fills the input, OK loads that page.
		posts.findViewById(R.id.txt_indicator).performClick();
		View panel = posts.findViewById(R.id.layout_jump_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		posts.wheelView.setCurrentItem(2);
		assertEquals("3", posts.pageInput.getText().toString());
		page(posts, R.id.btn_ok, "3/3");
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("Favourite books this year", title(posts, 0));

		// Refresh fetches the page again (a new thread moved one onto it), a second one within 8 s waits.
		write(DATA, "[threads]\n32|1|0|0|2|1m|0|Fresh thread|<p>New.</p>\n");
		AppHost.start(DATA);
		posts.findViewById(R.id.btn_posts_refresh).performClick();
		assertTrue(AppHost.waitFor(() -> title(posts, 0).equals("Coffee or tea?"), 15000));
		posts.findViewById(R.id.btn_posts_refresh).performClick();
		AppHost.idleFor(1000);
		assertEquals("Just refreshed, please wait a moment.", ShadowToast.getTextOfLatestToast());

		((ListView) posts.findViewById(R.id.list_posts)).performItemClick(null, 0, 0);
		Intent thread = shadowOf(posts).getNextStartedActivity();
		assertEquals(BbsPostsContent.class.getName(), thread.getComponent().getClassName());
		assertEquals("Coffee or tea?", ((UserInfo) thread.getSerializableExtra("info")).getUrl());
	}

	@Test
	public void filterReloadsTheBoardsThreads() throws Exception {
		BbsPosts posts = posts(forum(home()).get(), 1);
		posts.findViewById(R.id.btn_page).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.second).performClick();
		assertFalse(filter.isShowing());
		assertTrue(AppHost.waitFor(() -> ((ListView) posts.findViewById(R.id.list_posts)).getCount() == 20, 15000));
		assertEquals("1/2", indicator(posts));

		posts.findViewById(R.id.btn_page).performClick();
		filter.findViewById(R.id.third).performClick();
		assertTrue(AppHost.waitFor(() -> title(posts, 0).equals("Monthly summary"), 15000));
		assertEquals(5, ((ListView) posts.findViewById(R.id.list_posts)).getCount());
		assertEquals("1/1", indicator(posts));
	}
}
