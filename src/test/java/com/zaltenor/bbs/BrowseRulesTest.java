package com.zaltenor.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import apphost.AppHost;

import com.jalrelia.cache.BbsHttpClient;
import com.jalrelia.cache.ResponseParser;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.OrderedEntryMap;
import com.jalrelia.model.ThreadItem;
import com.jalrelia.model.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the browsing jobs rest on: list parsing, errors and the offline state, the jump panel's bounds. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start("stubs/forum-data.txt");
	}

	@Test
	public void listParsingAndItsErrorPaths() throws Exception {
		ArrayList threads = ResponseParser.parseThreads(new JSONObject("{data:{page:2,pages:3,size:10,list:["
				+ "{fid:'1',tid:'7',title:'T',author:'bob',authorid:'2',views:'5',replies:'0',posttime:'100',replytime:'200',replier:''},"
				+ "{fid:'1',tid:'8',replies:'2',posttime:'100',replytime:'300',replier:'carol'}]}}"));
		UserInfo first = (UserInfo) threads.get(0), second = (UserInfo) threads.get(1);
		assertEquals("1|7|T|bob|2|5|0|100", first.getId() + "|" + first.getName() + "|" + first.getUrl() + "|" + first.getAvatar()
				+ "|" + first.getEmail() + "|" + first.getSign() + "|" + first.getLevel() + "|" + first.getGroup());
		// The latest activity is the post time while there is no reply, else the last reply's time.
		assertEquals("100", first.getCredit());
		assertEquals("300", second.getCredit());
		assertEquals("carol", second.getPosts());
		assertEquals(2, second.getPage());
		assertEquals("3", second.getPages());

		ThreadItem board = (ThreadItem) ResponseParser.parseForums(new JSONObject(
				"{data:{page:1,pages:2,list:[{fid:'4',name:'Off-topic',threads:'1',posts:'2',today:'3'}]}}")).get(0);
		assertEquals("4|Off-topic|1|2|3|1|2", board.getTitle() + "|" + board.getAuthor() + "|" + board.getDate() + "|"
				+ board.getContent() + "|" + board.getSource() + "|" + board.getPage() + "|" + board.getPages());

		// No answer, no data, no list or an empty list (for a thread's page: no post): no items.
		for (String answer : new String[] {"{}", "{data:{}}", "{data:{page:1,list:[]}}"}) {
			assertNull(ResponseParser.parseThreads(new JSONObject(answer)));
			assertNull(ResponseParser.parseForums(new JSONObject(answer)));
			assertNull(ResponseParser.parsePosts(new JSONObject(answer)));
			assertNull(ResponseParser.parseNewPrivateMessages(new JSONObject(answer)));
		}
		assertNull(ResponseParser.parseThreads(null));
		assertNull(ResponseParser.parseForums(null));

		// The envelope: an error code and message, JS100 when the text is no JSON, nothing for no text.
		HashMap reply = ResponseParser.parseResponse("{\"error\":\"F404\",\"msg\":\"gone\"}");
		assertEquals("F404", reply.get("error"));
		assertEquals("gone", reply.get("emsg"));
		reply = ResponseParser.parseResponse("<html>");
		assertEquals("JS100", reply.get("error"));
		assertFalse(reply.containsKey("jobj"));
		assertNull(ResponseParser.parseResponse(""));
	}

	@Test
	public void followedBoardsKeepOneEntryABoard() {
		OrderedEntryMap followed = new OrderedEntryMap();
		ThreadItem first = new ThreadItem(), again = new ThreadItem();
		followed.put("4", first);
		followed.put("4", again);
		assertEquals(Arrays.asList(again), followed.getEntries());
	}

	@Test
	public void errorsShowTheirMessageAndKeepTheList() throws Exception {
		BbsHome home = BrowseTest.home();

		// Offline: a pull says so and keeps the feed; a pull within 8 s of it reports the network error.
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle();
		home.onPositive();
		AppHost.idle();
		assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(20, home.items.size());
		home.onPositive();
		AppHost.idleFor(1500);
		assertEquals("Network error, please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(20, home.items.size());

		// Online again, a followed board that the server no longer has: its message shows, the list stays empty.
		shadowOf(network).setActiveNetworkInfo(online);
		AppHost.start("stubs/forum-data.txt");
		new DatabaseManager(app).insertForum(null, "99", "Closed board", "0", "0", "0", "1");
		BbsForum forum = BrowseTest.forum(home).get();
		forum.followTab.performClick();
		BrowseTest.list(forum, forum.followAdapter).performItemClick(null, 1, 0);
		BbsPosts posts = Steps.next(forum, BbsPosts.class).get();
		assertTrue(AppHost.waitFor(() -> "This board does not exist.".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals(0, ((ListView) posts.findViewById(R.id.list_posts)).getCount());

		// A server that is down: each kind of request reports its status, and none keeps its connection from the next.
		File data = File.createTempFile("forum", ".txt");
		Files.writeString(data.toPath(), Files.readString(Paths.get("stubs/forum-data.txt")).replace("[config]\n", "[config]\njson_status|503\n"));
		AppHost.start(data.getPath());
		HashMap params = new HashMap();
		params.put("mod", "cfg");
		BbsHttpClient client = BbsHttpClient.getInstance();
		Future<String> replies = Executors.newSingleThreadExecutor().submit(() -> {
			String all = "";
			for (int i = 0; i < 3; i++)
				all += BbsHttpClient.requestSkinList() + BbsHttpClient.postFormAndStoreCookies(params)
						+ client.postFormWithCookies(params) + client.postMultipartForm(params);
			return all;
		});
		assertEquals("NWE503".repeat(12), replies.get(30, TimeUnit.SECONDS));
		data.delete();
	}

	@Test
	public void jumpPanelStaysWithinThePages() throws Exception {
		BbsPosts posts = BrowseTest.posts(BrowseTest.forum(BrowseTest.home()).get(), 1);
		posts.findViewById(R.id.txt_indicator).performClick();
		// The wheel goes round: one step back from page 1 is the last page.
		posts.wheelView.setCurrentItem(-1);
		assertEquals("3", posts.pageInput.getText().toString());
		posts.wheelView.setCurrentItem(3);
		assertEquals("1", posts.pageInput.getText().toString());

		// OK on the page shown closes the panel and loads nothing.
		View panel = posts.findViewById(R.id.layout_jump_panel);
		int shown = ShadowDialog.getShownDialogs().size();
		posts.findViewById(R.id.btn_ok).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		AppHost.waitFor(() -> false, 500);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		posts.findViewById(R.id.txt_indicator).performClick();
		posts.findViewById(R.id.btn_dismiss).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}
}
