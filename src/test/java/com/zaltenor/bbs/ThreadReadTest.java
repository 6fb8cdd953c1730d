/*
 * Exercises the thread reader, BbsPostsContent, against the forum server loaded from the shared
 * data file. Static helpers open a board, click its rows until the wanted thread id comes up,
 * build the reader from the recorded intent and wait for its HTML; ThreadPostTest reuses them. A
 * page is read as the last HTML loaded into the WebView. The page's script is imitated by pulling
 * out its onclick handlers and calling the matching JavaScript-interface method on the bridge by
 * reflection. The controller of the reader opened last is kept in a static field, so a test can
 * drive its lifecycle.
 */
package com.zaltenor.bbs;

import static com.zaltenor.bbs.Steps.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.widget.ListView;

import apphost.AppHost;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.model.ThreadItem;
import com.jalrelia.model.UserInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14, J15, J18..J23: reading a thread and what its page and bars lead to. */
@RunWith(RobolectricTestRunner.class)
public class ThreadReadTest {

	/**
	 * Each openThread call overwrites this field; readsAThreadPageByPageAndRecordsIt pauses it so
	 * the reader writes its read record.
	 */
	static ActivityController<BbsPostsContent> thread;

	@Before
	public void before() throws Exception {
		reset();
	}

	static void reset() throws Exception {
		AppHost.start("stubs/forum-data.txt");
		BbsApplication app = (BbsApplication) RuntimeEnvironment.getApplication();
		// Waits for the initialized flag so that no test runs while the app is still starting up.
		assertTrue(AppHost.waitFor(() -> app.initialized, 10000));
	}

	/** A board's thread list, started with the row BbsForum hands on. */
	static BbsPosts openBoard(String fid) throws Exception {
		// The board id goes into the title field and a display name into the author field,
		// matching the row BbsForum passes on.
		ThreadItem board = new ThreadItem();
		board.setTitle(fid);
		board.setAuthor("Board " + fid);
		BbsPosts posts = Robolectric.buildActivity(BbsPosts.class, new Intent().putExtra("info", board)).setup().get();
		ListView list = posts.findViewById(R.id.list_posts);
		// The list fills only once the board's thread-list request answers.
		assertTrue(AppHost.waitFor(() -> list.getCount() > 0, 10000));
		return posts;
	}

	/** The thread a tap on the row opens. */
	static UserInfo row(BbsPosts posts, int row) {
		ListView list = posts.findViewById(R.id.list_posts);
		list.performItemClick(null, row, row);
		// peek leaves the intent queued so the caller can still take it with
		// getNextStartedActivity; in the returned info, getName is the thread id and getUrl the
		// title, as the later asserts show.
		return (UserInfo) shadowOf(posts).peekNextStartedActivity().getSerializableExtra("info");
	}

	/** Opens the thread from its board's list, as a tap on its row does. */
	static BbsPostsContent openThread(String fid, String tid) throws Exception {
		BbsPosts posts = openBoard(fid);
		// Clicks rows 0, 1, 2 and so on until one opens a thread whose name equals tid.
		for (int i = 0; !tid.equals(row(posts, i).getName()); i++) {
		}
		thread = Robolectric.buildActivity(BbsPostsContent.class, shadowOf(posts).getNextStartedActivity()).setup();
		BbsPostsContent view = thread.get();
		// contentHtml is set only after the thread page has been built.
		assertTrue(AppHost.waitFor(() -> view.contentHtml != null, 10000));
		return view;
	}

	static String page(BbsPostsContent view) {
		// The reader renders each page with loadDataWithBaseURL, so after a reload this returns
		// the newest HTML.
		return shadowOf(view.webView).getLastLoadDataWithBaseURL().data;
	}

	/** The onclick handler of the first element in the page whose handler holds part. */
	static String onclick(String page, String part) {
		// quote() lets part carry characters such as ( and ', as in onHeaderClick('2'. The match
		// stays inside a single double-quoted attribute.
		Matcher m = Pattern.compile("onclick=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(page);
		assertTrue(part, m.find());
		return m.group(1);
	}

	/** Makes a bridge call as the page's script does: only methods marked for JavaScript answer. */
	static void js(BbsPostsContent view, String call) throws Exception {
		// Group 1 is the method name and group 2 the raw argument list; for example
		// onImgClick('u') yields the name onImgClick and the single string u. Only single-quoted
		// string arguments are collected.
		Matcher m = Pattern.compile("APPLONG\\.(\\w+)\\((.*)\\)").matcher(call);
		assertTrue(call, m.find());
		List<String> args = new ArrayList<>();
		for (Matcher a = Pattern.compile("'([^']*)'").matcher(m.group(2)); a.find();) {
			args.add(a.group(1));
		}
		Object bridge = shadowOf(view.webView).getJavascriptInterface("APPLONG");
		for (Method method : bridge.getClass().getMethods()) {
			// Methods without @JavascriptInterface are skipped, just as the WebView would hide
			// them, so a page that calls a plain method fails the test.
			if (method.getName().equals(m.group(1)) && method.isAnnotationPresent(JavascriptInterface.class)) {
				method.invoke(bridge, args.toArray());
				return;
			}
		}
		fail("the page calls what the bridge does not answer: " + call);
	}

	@Test
	public void namesAndTitlesShowAsTextInThePage() throws Exception {
		Path data = Paths.get("target/markup-data.txt");
		// Adds a user and a thread whose names carry markup, written in the data file's own
		// [users] and [threads] line formats.
		Files.write(data, (new String(Files.readAllBytes(Paths.get("stubs/forum-data.txt")), "UTF-8")
				+ "\n[users]\n5|<b>eve</b>|pw||||\n[threads]\n40|1|0|0|5|1h|0|Tea & <i>cake</i>|<p>Hi</p>\n")
				.getBytes("UTF-8"));
		AppHost.start(data.toString());
		String html = page(openThread("1", "40"));
		// The expected entities show that & became &amp; and < became &lt;, so the markup shows as
		// text rather than as tags.
		assertTrue(html.contains("<h1>Tea &amp; &lt;i&gt;cake&lt;/i&gt;</h1>"));
		assertTrue(html.contains("<dt class=\"un\" id=\"un_5\">&lt;b&gt;eve&lt;/b&gt; :</dt>"));
	}

	@Test
	public void readsAThreadPageByPageAndRecordsIt() throws Exception {
		// The typeface is set before the thread opens, so the page's font url names this asset.
		AppHelper.setTypeface(RuntimeEnvironment.getApplication(), "kaishu.ttf");
		BbsPostsContent view = openThread("1", "1");
		String html = page(view);
		// No #name# placeholder from the page template may be left unfilled.
		assertFalse(html, Pattern.compile("#[a-z_]+#").matcher(html).find());
		assertTrue(html.contains("<body class=\"skinWhite\">"));
		assertTrue(html.contains("<h1>Welcome to the forum</h1>"));
		assertTrue(html.contains("url('file:///android_asset/fonts/kaishu.ttf')"));
		assertTrue(html.contains("<img src=\"http://bbs.forum-site.example/avatar/middle/avatar_2.png\"></dd>"
				+ "<dt class=\"un\" id=\"un_2\">bob :</dt>"));
		assertTrue(html.contains("<dd class=\"floor\">2 \u697C</dd></dl><div class=\"cont\"><p>Hello from the river side.</p>"));
		assertEquals("1/2", view.pageSelectView.getText().toString());
		// On page 1 the previous button is disabled; on the last page the next button is.
		assertFalse(view.prevPageView.isEnabled());

		view.findViewById(R.id.next).performClick();
		assertTrue(AppHost.waitFor(() -> page(view).contains("Twelve replies and counting"), 10000));
		assertEquals("2/2", view.pageSelectView.getText().toString());
		assertFalse(view.nextPageView.isEnabled());

		view.findViewById(R.id.pageNumberText).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.pagePicker).getVisibility());
		view.pageWheel.setCurrentItem(0);
		// The wheel counts from 0 while the page numbers shown count from 1.
		assertEquals("1", view.pageNumberView.getText().toString());
		view.findViewById(R.id.openPageNumber).performClick();
		assertTrue(AppHost.waitFor(() -> page(view).contains("Hello from the river side."), 10000));
		assertEquals(View.GONE, view.findViewById(R.id.pagePicker).getVisibility());

		view.changeNightNow();
		// The skin switch rewrites the body class at once, with no reload to wait for.
		assertTrue(page(view).contains("<body class=\"skinBlack\">"));

		view.findViewById(R.id.back).performClick();
		assertTrue(view.isFinishing());
		// Pausing the reader makes it save the read record; the newest entry holds the thread id
		// as name and the title as url.
		thread.pause();
		UserInfo read = (UserInfo) new DatabaseManager(view).getPostList(DatabaseManager.READABLE).get(0);
		assertEquals("1", read.getName());
		assertEquals("Welcome to the forum", read.getUrl());

		UserInfo gone = new UserInfo();
		gone.setName("99");
		BbsPostsContent missing = Robolectric.buildActivity(BbsPostsContent.class,
				new Intent().putExtra("info", gone)).setup().get();
		// Thread 99 is absent from the data, so the reader finishes itself.
		assertTrue(AppHost.waitFor(missing::isFinishing, 10000));
	}

	@Test
	public void orderButtonReversesTheReplies() throws Exception {
		BbsPostsContent view = openThread("1", "1");
		view.findViewById(R.id.more).performClick();
		// In reversed order, page 1 starts from the newest replies: page-2 text appears, the first
		// post's text does not, and the counter stays at 1/2.
		ShadowDialog.getLatestDialog().findViewById(R.id.second_option).performClick();
		assertTrue(AppHost.waitFor(() -> page(view).contains("Twelve replies and counting"), 10000));
		assertFalse(page(view).contains("Hello from the river side."));
		assertEquals(view.getString(R.string.menu_item_rsort), view.headerText.getText().toString());
		assertEquals("1/2", view.pageSelectView.getText().toString());
	}

	@Test
	public void starKeepsAndDropsTheThreadAsALocalFavourite() throws Exception {
		BbsPostsContent view = openThread("1", "1");
		DatabaseManager store = new DatabaseManager(view);
		view.findViewById(R.id.status).performClick();
		// The same status button toggles the local favourite: the first tap stores it, and the
		// second removes it.
		assertTrue(store.isPostCollected("1"));
		assertTrue(view.mPopupWindow.isShowing());
		assertEquals(view.getString(R.string.success_favorite), ShadowToast.getTextOfLatestToast());
		view.findViewById(R.id.status).performClick();
		assertFalse(store.isPostCollected("1"));
	}

	@Test
	public void shareSendsTheTitleAndLinkToAChooser() throws Exception {
		BbsPostsContent view = openThread("1", "1");
		view.findViewById(R.id.shareText).performClick();
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text starts with the title and holds the thread link followed by a space.
		assertTrue(text, text.startsWith("Welcome to the forum") && text.contains("/thread.php?tid=1 "));
	}

	@Test
	public void postImageOpensTheViewerWhichZoomsAndSaves() throws Exception {
		// Thread 26 on board 2 has an image inside a post body, which the regex picks out.
		BbsPostsContent view = openThread("2", "26");
		Matcher img = Pattern.compile("<div class=\"cont\">.*?<img src=\"([^\"]+)\"").matcher(page(view));
		assertTrue(img.find());
		String key = null; // held, so the memory cache keeps the image between the two views
		// The first pass checks the gestures and destroys the viewer; the second opens the same
		// image again and saves it.
		for (int i = 0; i < 2; i++) {
			js(view, "APPLONG.onImgClick('" + img.group(1) + "')");
			ActivityController<ImageWatcher> viewer = Robolectric.buildActivity(ImageWatcher.class,
					shadowOf(view).getNextStartedActivity()).setup();
			ImageWatcher watcher = viewer.get();
			assertTrue(AppHost.waitFor(() -> watcher.bitmap != null, 10000));
			assertFalse(watcher.bitmap.isRecycled());
			if (key == null) {
				key = watcher.imageKey;
				float[] from = new float[9], to = new float[9];
				watcher.imageView.getImageMatrix().getValues(from);
				touch(watcher, MotionEvent.ACTION_DOWN, 10, 10);
				touch(watcher, MotionEvent.ACTION_MOVE, 40, 50);
				watcher.imageView.getImageMatrix().getValues(to);
				// Dragging one finger from (10,10) to (40,50) must move the image by 30 across and
				// 40 down.
				assertEquals(30f, to[Matrix.MTRANS_X] - from[Matrix.MTRANS_X], 0.01f);
				assertEquals(40f, to[Matrix.MTRANS_Y] - from[Matrix.MTRANS_Y], 0.01f);
				// The second finger lands 100 apart from the first (40 to 140); moving it to 240
				// makes the span 200, so the scale must double.
				touch(watcher, MotionEvent.ACTION_POINTER_DOWN, 40, 50, 140, 50);
				touch(watcher, MotionEvent.ACTION_MOVE, 40, 50, 240, 50);
				watcher.imageView.getImageMatrix().getValues(to);
				assertEquals(2 * from[Matrix.MSCALE_X], to[Matrix.MSCALE_X], 0.01f);
				viewer.pause().stop().destroy();
			} else {
				// The saved file is named by the image key under downImages and must not exist
				// before the save button is tapped.
				File saved = new File(CacheManager.cacheDir + "/downImages", key);
				assertFalse(saved.exists());
				watcher.findViewById(R.id.image_save_button).performClick();
				assertTrue(saved.exists());
			}
		}
	}

	/** A touch on the viewer's image with one or two fingers at the points given. */
	static void touch(ImageWatcher watcher, int action, float... xy) {
		// xy holds x,y pairs, one per finger, so its length divided by two gives the pointer
		// count; the pointer ids run from 0 upward.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		watcher.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void headerTapOffersAChatWithThatPoster() throws Exception {
		BbsPostsContent view = openThread("1", "1");
		// The handler of the header belonging to user 2, bob, is kept so it can be replayed both
		// before and after login.
		String bob = onclick(page(view), "onHeaderClick('2'");
		js(view, bob);
		confirm();
		// Without a login, confirming the chat offer gives only the chat_alert toast.
		assertEquals(view.getString(R.string.chat_alert), ShadowToast.getTextOfLatestToast());
		Steps.logInByDialog("alice");
		js(view, onclick(page(view), "onHeaderClick('1'"));
		confirm();
		assertEquals(view.getString(R.string.chat_alert2), ShadowToast.getTextOfLatestToast());
		// Confirming the offer for user 1 after logging in gives chat_alert2 and starts no chat
		// screen.
		assertNull(shadowOf(view).getNextStartedActivity());
		js(view, bob);
		confirm();
		Intent chat = shadowOf(view).getNextStartedActivity();
		assertEquals(BbsChat.class.getName(), chat.getComponent().getClassName());
		// The chat screen receives the poster's uid and name as extras.
		assertEquals("2", chat.getStringExtra("uid"));
		assertEquals("bob", chat.getStringExtra("un"));
	}

	@Test
	public void noticeOpensItsThreadUntilClosed() throws Exception {
		BbsPostsContent view = openThread("1", "1");
		String html = page(view);
		assertTrue(html.contains("<img src=\"http://bbs.forum-site.example/img/notice_ffcc00.png\""));
		js(view, onclick(html, "onNoticeView"));
		ActivityController<BbsPostsContent> opened = Robolectric.buildActivity(BbsPostsContent.class,
				shadowOf(view).getNextStartedActivity()).setup();
		BbsPostsContent notice = opened.get();
		assertTrue(AppHost.waitFor(() -> notice.contentHtml != null, 10000));
		assertTrue(page(notice).contains("<h1>Forum rules, please read</h1>"));
		// Pausing the notice's reader records the thread it opened as the latest read.
		opened.pause();
		UserInfo read = (UserInfo) new DatabaseManager(notice).getPostList(DatabaseManager.READABLE).get(0);
		assertEquals("Forum rules, please read", read.getUrl());
		js(view, onclick(html, "onNoticeClose"));
		// Closing the notice reloads the page without its image.
		assertFalse(page(view).contains("notice_ffcc00"));
	}

	@Test
	public void linksOpenOutsideAndAlertsShowAsDialogs() throws Exception {
		BbsPostsContent view = openThread("1", "1");
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\"").matcher(page(view));
		assertTrue(link.find());
		// The href is taken from the HTML, so &amp; is turned back into & before it is compared
		// with the intent's data.
		String url = link.group(1).replace("&amp;", "&");
		// A true result means the reader handles the link itself, by starting an ACTION_VIEW
		// intent instead of loading it in the WebView.
		assertTrue(shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, url));
		Intent open = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(url, open.getDataString());
		boolean[] done = { false };
		// The JsResult records when it is answered, so confirming the dialog must set done[0].
		shadowOf(view.webView).getWebChromeClient().onJsAlert(view.webView, url, "Saved", new JsResult(r -> done[0] = true));
		assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertTrue(done[0]);
	}
}
