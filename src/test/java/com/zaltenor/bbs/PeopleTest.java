/*
 * Drives the messages, friends, chat and nearby screens against a data file that setUp extends
 * with extra users, messages and friends, logging in through the Steps helpers. Each test builds
 * activities with Robolectric, reads the intents they start from their shadows, and polls with
 * AppHost.waitFor until the lists the activities hold reach the expected size or object. Private
 * helpers simulate a downward drag, read the latest toast, sample an avatar's centre pixel and cut
 * the network. Several tests step past a refresh throttle: a second refresh within 8 s shows a
 * wait toast instead of reloading.
 */
package com.zaltenor.bbs;

import static com.zaltenor.bbs.Steps.fromHome;
import static com.zaltenor.bbs.Steps.logIn;
import static com.zaltenor.bbs.Steps.text;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import apphost.AppHost;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.BbsHttpClient;
import com.jalrelia.cache.BitmapCache;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.layout.LoginDialog;
import com.jalrelia.model.LinkItem;
import com.jalrelia.model.MenuItem;
import com.jalrelia.model.UserProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, people: J24 messages, J25 friends, J26 chat and J27 nearby users, against the forum stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * Set in setUp once the host is running; j25 also uses it as the Context for a second chat
	 * intent.
	 */
	private BbsApplication app;

	@Before
	public void setUp() throws Exception {
		// Cleared so the nearby screen opens with no position; j27 sets it only after checking
		// that nothing was requested without it.
		System.clearProperty("mapapi.location");
		// The stand-in's data plus user5..user16 east of alice, friends of hers, all but user5 with a
		// conversation, and twelve more lines in her conversation with bob (plid 1, 15 lines).
		StringBuilder users = new StringBuilder("\n[users]\n"), pms = new StringBuilder("[pms]\n"),
				friends = new StringBuilder("[friends]\n");
		// The users builder starts with a newline so its section header lands on its own line
		// after the file's last line. For i = 5 the loop appends the user line
		// "5|user5|pw||116.45|39.9|5h", no message line, and the friend line "1|5|1|5d"; at i = 16
		// the longitude is 116.56, so the twelve users lie one after another eastward along
		// latitude 39.9.
		for (int i = 5; i <= 16; i++) {
			users.append(i + "|user" + i + "|pw||116." + (40 + i) + "|39.9|" + i + "h\n");
			pms.append(i == 5 ? "" : i + "|" + i + "|1|" + i + "d|0|Hello from " + i + "\n");
			friends.append("1|" + i + "|1|" + i + "d\n");
		}
		// Twelve more lines for conversation 1: the second and third fields swap between 2|1 and
		// 1|2 at each step, and the fourth counts down from "50m" at i = 0 to "39m" at i = 11.
		for (int i = 0; i < 12; i++)
			pms.append("1|" + (2 - i % 2) + "|" + (1 + i % 2) + "|" + (50 - i) + "m|0|Line " + i + "\n");
		// The merged data goes to a file under target and the host is started on that path, so the
		// shared forum file itself stays unchanged.
		Path data = Paths.get("target/people-data.txt");
		Files.write(data, (new String(Files.readAllBytes(Paths.get("stubs/forum-data.txt")), UTF_8) + users + pms
				+ friends).getBytes(UTF_8));
		AppHost.start(data.toString());
		app = (BbsApplication) RuntimeEnvironment.getApplication();
		assertTrue(AppHost.waitFor(() -> app.initialized, 10000));
	}

	/**
	 * One drag at x = 100: a DOWN at y = 100, seven MOVEs from 200 to 800 in steps of 100, and an
	 * UP at 800, all with the same timestamp. The list screens answer it by reloading their first
	 * page, as the size checks after each call show.
	 */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 200; y <= 800; y += 100)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	/**
	 * Idles first so a toast posted by queued work is shown before it is read. It returns the
	 * latest toast, which may be an older one if nothing new appeared, hence the ShadowToast.reset
	 * before some waits.
	 */
	private static String toast() {
		AppHost.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The cast fails unless the ImageView already holds a BitmapDrawable, so callers first wait
	 * for the avatar to reach the BitmapCache and then bind a fresh row from the adapter.
	 */
	private static int pixel(View row, int id) {
		Bitmap avatar = ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
		return avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
	}

	/**
	 * Removes the active network from the shadow ConnectivityManager and broadcasts
	 * CONNECTIVITY_ACTION, then idles so registered receivers see the change before the test goes
	 * on.
	 */
	private static void networkDown() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle();
	}

	@Test
	public void j24MessagesAskForLoginThenListConversationsThatOpenTheChat() throws Exception {
		// Built without logging in, so the screen must ask for a login through its dialog before
		// it lists anything.
		BbsMessage m = Robolectric.buildActivity(BbsMessage.class, fromHome(1)).setup().get();
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog, 10000)); // U400
		Steps.logInByDialog("alice");
		// After the dialog login both tabs fill with ten entries each, one page.
		assertTrue(AppHost.waitFor(() -> m.messageItems.size() == 10 && m.noticeItems.size() == 10, 10000));

		UserProfile carol = (UserProfile) m.messageItems.get(1);
		assertTrue(carol.isEnabled());
		// Adapter index 1 is the same entry as messageItems index 1; the item click below reaches
		// it at list position 2, one ahead.
		View row = m.messageAdapter.getView(1, null, m.messageList);
		assertEquals("carol to you", text(row, R.id.message_list_text_1));
		assertEquals("Alice, could you look at my question in the help desk?", text(row, R.id.message_list_text_2));
		// B30: the avatar comes from the configured template
		assertTrue(AppHost.waitFor(() -> BitmapCache.getInstance().hasBitmap("discuz_3.png"), 10000));
		// A new row is bound after the wait so its image comes from the cached bitmap.
		assertEquals(0xffffb74d, pixel(m.messageAdapter.getView(1, null, m.messageList), R.id.message_list_icon));

		// List position 2 opens the carol entry at item index 1, as the uid, name and plid extras
		// confirm.
		m.messageList.performItemClick(null, 2, 2);
		Intent chat = shadowOf(m).getNextStartedActivity();
		assertEquals(BbsChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("3 carol 2 " + carol.getCategory(), chat.getStringExtra("uid") + " " + chat.getStringExtra("un")
				+ " " + chat.getStringExtra("plid") + " " + chat.getStringExtra("lastdate"));
		// Opening the chat clears the entry's enabled flag, which was true before the click.
		assertFalse(carol.isEnabled());
		// Result code 100 with haschange set makes the screen reload, so index 1 ends up holding a
		// new object.
		shadowOf(m).receiveResult(chat, 100, new Intent().putExtra("haschange", true));
		assertTrue(AppHost.waitFor(() -> m.messageItems.get(1) != carol, 10000));
	}

	@Test
	public void j24MessagesPageRefreshWithNewOnesAndThrottle() throws Exception {
		// Logged in beforehand, so the screen loads at once without a dialog.
		logIn("alice");
		BbsMessage m = Robolectric.buildActivity(BbsMessage.class, fromHome(1)).setup().get();
		assertTrue(AppHost.waitFor(() -> m.messageItems.size() == 10, 10000));
		Object first = m.messageItems.get(0);
		assertEquals(View.VISIBLE, m.messageList.getFooterView().getVisibility());
		m.messageList.getFooterView().performClick(); // B17: the next page goes onto the list
		// 13 entries in all: the footer appends the last 3 after the first 10 and hides, and index
		// 0 keeps the same object, so the page is added rather than replacing the list.
		assertTrue(AppHost.waitFor(() -> m.messageItems.size() == 13, 10000));
		assertTrue(first == m.messageItems.get(0));
		assertEquals(View.GONE, m.messageList.getFooterView().getVisibility());

		// Switches to bob only to post a message through the HTTP client, then back to alice so
		// the pull reloads her list with it.
		logIn("bob");
		BbsHttpClient.getInstance().postFormWithCookies(RequestParams.privateMessageParams("21", null, null, "Are you there?", "1"));
		logIn("alice");
		pull(m.messageList); // action 12: page 1 again, the new message on top
		assertTrue(AppHost.waitFor(() -> m.messageItems.size() == 10, 10000));
		UserProfile bob = (UserProfile) m.messageItems.get(0);
		// The pulled first page puts the new conversation on top, carrying the posted text as its
		// signature.
		assertEquals("Are you there? 2 true", bob.getSignature() + " " + bob.getName() + " " + bob.isEnabled());
		assertTrue(((UserProfile) m.messageItems.get(1)).isEnabled());

		// A second pull right after the first: after 1.5 s the wait toast shows and index 0 is
		// still the same object.
		pull(m.messageList); // within 8 s
		AppHost.idleFor(1500);
		assertEquals("Just refreshed, please wait a moment.", toast());
		assertTrue(bob == m.messageItems.get(0));
		// 8 s later the pause is over, so the title bar's refresh button reloads and replaces
		// index 0.
		AppHost.idleFor(8000);
		m.findViewById(R.id.top_title_bar2_rightbtn).performClick();
		assertTrue(AppHost.waitFor(() -> m.messageItems.get(0) != bob, 10000));

		// This click falls inside the pause after the previous refresh, yet the latest toast must
		// be the network error, so the missing network is what gets reported.
		networkDown(); // B18: a throttled refresh without a network reports it
		m.findViewById(R.id.top_title_bar2_rightbtn).performClick();
		AppHost.idleFor(1000);
		assertEquals("Network error, please try again.", toast());
	}

	@Test
	public void j25FriendsTabListsPagesAndStartsAConversation() throws Exception {
		logIn("alice");
		BbsMessage m = Robolectric.buildActivity(BbsMessage.class, fromHome(1)).setup().get();
		assertTrue(AppHost.waitFor(() -> m.messageItems.size() == 10 && m.noticeItems.size() == 10, 10000));
		// The friends tab sets tabMode to 1; its footer then loads the remaining 4 of 14 entries
		// and hides.
		m.noticeTab.performClick();
		assertEquals(1, m.tabMode);
		m.noticeList.getFooterView().performClick();
		assertTrue(AppHost.waitFor(() -> m.noticeItems.size() == 14, 10000));
		assertEquals(View.GONE, m.noticeList.getFooterView().getVisibility());
		// Row index 1 is user6, so index 0 is user5; the item clicks use list positions one ahead:
		// 2 for user6 and 1 for user5.
		assertEquals("user6  ", text(m.noticeAdapter.getView(1, null, m.noticeList), R.id.message_list_text_1));
		m.noticeList.performItemClick(null, 2, 2);
		// user6's conversation has plid 6, the first field of its message line in setUp.
		assertEquals("6", shadowOf(m).getNextStartedActivity().getStringExtra("plid"));

		m.noticeList.performItemClick(null, 1, 1); // user5: no conversation yet
		Intent it = shadowOf(m).getNextStartedActivity();
		assertEquals("5 user5", it.getStringExtra("uid") + " " + it.getStringExtra("un"));
		// user5 got no message line, so the intent has no plid and the chat begins a new
		// conversation.
		assertNull(it.getStringExtra("plid"));
		ActivityController<BbsChat> user5 = Robolectric.buildActivity(BbsChat.class, it).setup();
		BbsChat c = user5.get();
		EditText input = (EditText) c.findViewById(R.id.chat_edit_text);
		input.setText("Hi user5");
		c.findViewById(R.id.send_text).performClick(); // action 21, its plid kept
		// Pausing and resuming before the send completes keeps the typed line, while a chat for
		// user7 built meanwhile starts empty, so a pending line belongs to one user only.
		user5.pause().resume(); // before the answer: the line is kept for user5 alone
		Intent user7 = new Intent(app, BbsChat.class).putExtra("uid", "7").putExtra("un", "user7");
		assertEquals(0, Robolectric.buildActivity(BbsChat.class, user7).setup().get().messages.size());
		// The first send gives the chat its plid as well as the sent toast.
		assertTrue(AppHost.waitFor(() -> c.plid != null && "Message sent.".equals(toast()), 10000));
		// Cleared so the next wait cannot be met by the first send's toast.
		ShadowToast.reset();
		input.setText("Welcome");
		c.findViewById(R.id.send_text).performClick(); // action 20
		assertTrue(AppHost.waitFor(() -> "Message sent.".equals(toast()), 10000));
		Object sent = c.messages.get(0);
		c.findViewById(R.id.chat_refresh_button).performClick();
		// The refresh replaces the first message object; the two sent lines then come back in
		// order.
		assertTrue(AppHost.waitFor(() -> c.messages.get(0) != sent, 10000));
		assertEquals("Hi user5 Welcome", ((MenuItem) c.messages.get(0)).getSubtitle() + " "
				+ ((MenuItem) c.messages.get(1)).getSubtitle());
	}

	@Test
	public void j26ChatLoadsEarlierSendsRefreshesAndIsCached() throws Exception {
		logIn("alice");
		BbsMessage m = Robolectric.buildActivity(BbsMessage.class, fromHome(1)).setup().get();
		assertTrue(AppHost.waitFor(() -> m.messageItems.size() == 10, 10000));
		m.messageList.performItemClick(null, 1, 1);
		Intent it = shadowOf(m).getNextStartedActivity();
		ActivityController<BbsChat> controller = Robolectric.buildActivity(BbsChat.class, it).setup();
		BbsChat c = controller.get();
		// The list is read once, so the waits below pass only because the activity fills and
		// changes this same list in place.
		List messages = c.messages;
		assertTrue(AppHost.waitFor(() -> messages.size() == 10, 10000));
		assertEquals("Line 2", ((MenuItem) messages.get(0)).getSubtitle());
		assertEquals(View.VISIBLE, c.chatList.getHeaderView().getVisibility());
		c.chatList.getHeaderView().performClick(); // B16: older messages from the head
		assertTrue(AppHost.waitFor(() -> messages.size() == 15, 10000));
		assertEquals("Hi Bob, are you coming to the photo walk on Saturday?", ((MenuItem) messages.get(0)).getSubtitle());
		assertEquals(View.GONE, c.chatList.getHeaderView().getVisibility());

		((EditText) c.findViewById(R.id.chat_edit_text)).setText("See you there");
		c.findViewById(R.id.send_text).performClick();
		// The sent line is appended at index 15 at once with position 1, which drops to 0 when the
		// send succeeds.
		MenuItem bubble = (MenuItem) messages.get(15);
		assertEquals("See you there 1", bubble.getSubtitle() + " " + bubble.getPosition());
		assertTrue(AppHost.waitFor(() -> bubble.getPosition() == 0, 10000));
		assertEquals("Message sent.", toast());
		// Idles so the list lays out the updated last row before it is read.
		AppHost.idleFor(100);
		View shown = c.chatList.getChildAt(c.chatList.getChildCount() - 1);
		assertEquals("See you there " + View.GONE, text(shown, R.id.bbs_chat_item_chatcontent) + " "
				+ shown.findViewById(R.id.bbs_chat_item_progress).getVisibility());

		View refresh = c.findViewById(R.id.chat_refresh_button);
		refresh.performClick();
		// The refresh reloads the newest 10, so the sent line returns at index 9 as a new object.
		assertTrue(AppHost.waitFor(() -> messages.size() == 10 && messages.get(9) != bubble, 10000));
		assertEquals("See you there", ((MenuItem) messages.get(9)).getSubtitle());
		Object last = messages.get(9);
		// An immediate second refresh is throttled; after 8 s a third one replaces index 9 again.
		refresh.performClick();
		assertEquals("Just refreshed, please wait a moment.", toast());
		AppHost.idleFor(8000); // B15: it works again after its pause
		refresh.performClick();
		assertTrue(AppHost.waitFor(() -> messages.get(9) != last, 10000));

		c.findViewById(R.id.chat_back_button).performClick();
		// Back returns result code 100 with haschange true, the result j24 feeds to the message
		// list.
		assertEquals(100, shadowOf(c).getResultCode());
		assertTrue(shadowOf(c).getResultIntent().getBooleanExtra("haschange", false));
		// Pausing stores the chat list in BbsMessage.chatCache under plid "1", and both hold the
		// same object at index 9.
		controller.pause();
		List cached = (List) BbsMessage.chatCache.get("1");
		assertTrue(cached.get(9) == messages.get(9));
		networkDown(); // offline the cached last messages stay
		// With no network, a new chat for the same intent shows the cached messages.
		BbsChat again = Robolectric.buildActivity(BbsChat.class, it).setup().get();
		assertEquals(cached, again.messages);
	}

	@Test
	public void j27NearbyWaitsForAPositionThenListsUsersByDistance() throws Exception {
		logIn("alice");
		Intent it = fromHome(2);
		ActivityController<BbsNearby> controller = Robolectric.buildActivity(BbsNearby.class, it).setup();
		BbsNearby n = controller.get();
		// longitude stays at 10000 while no position is known, which the test takes as nothing
		// having been requested.
		assertEquals(10000, n.longitude, 0); // B12: nothing asked for before a position is known
		// The property gives latitude then longitude; the pause and resume make the screen read
		// it.
		System.setProperty("mapapi.location", "39.9087,116.3975");
		controller.pause().resume(); // B13
		assertTrue(AppHost.waitFor(() -> n.users.size() == 10, 10000));
		assertEquals(39.9087, AppHelper.getLatitude(n), 1e-4);
		// nearest first from the stand-in, which was given j = longitude and w = latitude
		assertEquals("bob user5", ((LinkItem) n.users.get(0)).getKey() + " " + ((LinkItem) n.users.get(1)).getKey());
		View bob = n.adapter.getView(0, null, n.listView);
		assertEquals("900 m  10 min ago", text(bob, R.id.lastpost));
		assertTrue(AppHost.waitFor(() -> BitmapCache.getInstance().hasBitmap("discuz_2.png"), 10000));
		assertEquals(0xff81c784, pixel(n.adapter.getView(0, null, n.listView), R.id.avatar)); // B11

		// The footer takes the list to 14; after 8 s the pull is past the throttle and reloads the
		// first 10.
		n.listView.getFooterView().performClick(); // B14: paging and pull still work after the first load
		assertTrue(AppHost.waitFor(() -> n.users.size() == 14, 10000));
		AppHost.idleFor(8000);
		pull(n.listView);
		assertTrue(AppHost.waitFor(() -> n.users.size() == 10, 10000));

		n.listView.performItemClick(null, 1, 1);
		Intent chat = shadowOf(n).getNextStartedActivity();
		// List position 1 opens the first user in the list, bob.
		assertEquals("2 bob", chat.getStringExtra("uid") + " " + chat.getStringExtra("un"));
	}

	/**
	 * The two points differ by 0.0065° of longitude and 0.0063° of latitude near latitude 39.9°,
	 * about 894 m; the zero delta requires a whole number.
	 */
	@Test
	public void geoDistanceGivesWholeMetresOnTheSphere() {
		// longitude first: alice to bob
		assertEquals(894, GeoDistance.distance(116.3975, 39.9087, 116.4040, 39.9150), 0);
	}
}
