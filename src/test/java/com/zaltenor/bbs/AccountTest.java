/*
 * Robolectric tests that drive the account flows against a stub forum server started by AppHost.
 * Each test rewrites the data file, starts the server and builds a new home screen. It then opens
 * screens from the home grid and checks the login state, the saved-account database, the global
 * session cookie and the started intents. Helpers fill in and submit the login form, wait for the
 * return to home, and find a saved account's row by its shown name. Asynchronous server replies
 * are awaited with AppHost.waitFor and a 15-second limit.
 */
package com.zaltenor.bbs;

import static com.zaltenor.bbs.Steps.next;
import static com.zaltenor.bbs.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import apphost.AppHost;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.LoginDialog;
import com.jalrelia.model.UserInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J28-J34: logging in, saved accounts, the register link and the user's own threads. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private BbsHome home;

	/** The usual data with three more threads by alice, so that her threads fill two pages. */
	private static final String DATA = "target/account-data.txt";

	@Before
	public void setUp() throws Exception {
		// The file is rewritten before the server reads it at the next line, so the extra threads
		// are present in every test.
		Files.write(Paths.get(DATA), (new String(Files.readAllBytes(Paths.get("stubs/forum-data.txt")), "UTF-8")
				+ "[threads]\n32|4|0|0|1|4d|0|Alice 32|<p>a</p>\n33|4|0|0|1|5d|0|Alice 33|<p>b</p>\n"
				+ "34|4|0|0|1|6d|0|Alice 34|<p>c</p>\n").getBytes("UTF-8"));
		AppHost.start(DATA);
		home = Robolectric.buildActivity(BbsHome.class).setup().get();
	}

	private BbsAccount accountScreen() {
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.home_grid);
		grid.performItemClick(null, 3, 3);
		return next(home, BbsAccount.class).get();
	}

	/** Opens My posts from a new account screen. */
	private BbsMyPost myPosts() {
		BbsAccount account = accountScreen();
		account.myPostText.performClick();
		return next(account, BbsMyPost.class).get();
	}

	/** Types the name and password and taps the login button. */
	private static void login(BbsAccount account, String name, String password) {
		account.usernameInput.setText(name);
		account.passwordInput.setText(password);
		// Fails at once if the button stayed disabled; the first test shows it is disabled while
		// the fields are empty.
		assertTrue(account.loginButton.isEnabled());
		account.loginButton.performClick();
	}

	/** Waits for the screen to go home after a login or a switch, and takes that intent. */
	static void home(Activity screen) throws Exception {
		// The login answer arrives asynchronously, so this polls for up to 15 seconds for a
		// started activity. It then takes that activity off the queue, so the next call waits for
		// a new one.
		assertTrue(AppHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 15000));
		assertEquals(BbsHome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** The row a list of saved accounts shows for the name. */
	private static View row(View list, String name) {
		// Each row is built fresh with getView, and only its direct children are compared by text,
		// so a name inside a nested layout is not found; when no row matches, the result is null.
		Adapter adapter = ((ListView) list).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ViewGroup row = (ViewGroup) adapter.getView(i, null, (ListView) list);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (name.equals(text(row.getChildAt(j)))) {
					return row;
				}
			}
		}
		return null;
	}

	private static View row(BbsAccount account, String name) {
		return row(account.findViewById(R.id.account_list_view), name);
	}

	@Test
	public void loginWithNameAndPasswordSavesTheAccountAndGoesHome() throws Exception {
		BbsAccount account = accountScreen();
		assertFalse(account.loginButton.isEnabled());
		login(account, "alice", "wrong");
		assertTrue(AppHost.waitFor(() -> account.errorText.length() > 0, 15000));
		assertEquals("Wrong username or password.", text(account.errorText));
		// A rejected login leaves the app logged out and starts no screen.
		assertFalse(AppHelper.isLogined(account));
		assertNull(shadowOf(account).getNextStartedActivity());

		login(account, "alice", "alice123");
		home(account);
		assertTrue(AppHelper.isLogined(account));
		assertEquals("alice", AppHelper.getUsername(account));
		assertEquals("alice123", AppHelper.getPassword(account));
		assertTrue(BbsApplication.cookie.startsWith("sid="));
		String[] row = (String[]) new DatabaseManager(account).listAccounts().get(0);
		// The saved row keeps the session cookie that was set globally, which lets a later switch
		// restore the session without a request.
		assertEquals("1|alice|alice123|" + BbsApplication.cookie, row[0] + "|" + row[1] + "|" + row[2] + "|" + row[3]);
		assertEquals("1", row[5]);
		assertEquals("alice", account.app.getUserStore().getKey());
	}

	@Test
	public void loginDialogOfAScreenLogsInAndTheScreenReloads() throws Exception {
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.home_grid);
		grid.performItemClick(null, 1, 1);
		BbsMessage messages = next(home, BbsMessage.class).get();
		// The messages screen needs a login, so it opens a LoginDialog; submitting the dialog
		// empty shows the error message.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog, 15000));
		LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button_login).performClick();
		assertEquals("Please enter a user name and a password.", text(dialog.findViewById(R.id.error_message)));
		Steps.logInByDialog("bob");
		assertTrue(AppHelper.isLogined(messages));
		assertEquals("bob", AppHelper.getUsername(messages));
		// After the dialog login, the screen loads its messages by itself.
		assertTrue(AppHost.waitFor(() -> messages.messageItems.size() > 0, 15000));
	}

	@Test
	public void qqLoginTakesTheSessionOfTheSignInPageAndSavesTheAccount() throws Exception {
		BbsAccount account = accountScreen();
		account.findViewById(R.id.qq_button).performClick();
		BbsQQLogin qq = next(account, BbsQQLogin.class).get();
		// The sign-in page loads in the WebView. The test then does what the page would do: it
		// fetches the callback without following the redirect, stores the returned cookie for the
		// redirect target, and reports that URL as finished to the screen's WebViewClient.
		assertTrue(shadowOf(qq.webView).getLastLoadedUrl().startsWith("https://bbs.forum.example/connect.php?"));
		// The page's part: the sign-in service answers with the session cookie and sends the page on.
		HttpURLConnection page = (HttpURLConnection) new URL("https://bbs.forum.example/connect.php?mod=login"
				+ "&op=callback&openid=6f1c2a7b5d3e4f60a1b2c3d4e5f60718").openConnection();
		page.setInstanceFollowRedirects(false);
		String watched = page.getHeaderField("Location");
		CookieManager.getInstance().setCookie(watched, page.getHeaderField("Set-Cookie"));
		shadowOf(qq.webView).getWebViewClient().onPageFinished(qq.webView, watched);

		assertTrue(AppHost.waitFor(() -> AppHelper.isLogined(qq), 15000));
		AppHost.idleFor(1000);
		assertTrue(qq.isFinishing());
		// The sign-in screen finishes with result code 1000; the account screen receives that
		// result at the end of the test and goes home.
		assertEquals(1000, shadowOf(qq).getResultCode());
		assertEquals("alice", AppHelper.getUsername(qq));
		String[] row = (String[]) new DatabaseManager(qq).listAccounts().get(0);
		assertEquals("1|alice|" + BbsApplication.cookie, row[0] + "|" + row[1] + "|" + row[3]);
		shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, 1000, null);
		home(account);
	}

	@Test
	public void savedAccountSwitchesWithoutARequest() throws Exception {
		BbsAccount account = accountScreen();
		login(account, "alice", "alice123");
		home(account);
		String alice = BbsApplication.cookie;
		login(account, "bob", "bob123");
		home(account);
		String bob = BbsApplication.cookie;
		// bob's row, the current account, offers Log out, while alice's offers Log in.
		assertEquals("Log out", text(row(account, "bob"), R.id.tv_account_action));
		assertEquals("Log in", text(row(account, "alice"), R.id.tv_account_action));

		row(account, "alice").findViewById(R.id.tv_account_action).performClick();
		// The restored cookie equals the one saved at alice's login, so the switch reused her
		// session rather than asking for a new one.
		assertEquals(alice, BbsApplication.cookie);
		assertEquals("1", account.app.getUserStore().getValue());
		assertEquals("alice", account.app.getUserStore().getKey());
		assertEquals("alice", AppHelper.getUsername(account));
		assertEquals(alice, AppHelper.getCookie(account));
		home(account);
		TextView pages = (TextView) myPosts().findViewById(R.id.txt_indicator);
		assertTrue(AppHost.waitFor(() -> "1/2".equals(text(pages)), 15000)); // the server answers as alice

		// Dialog 0 lists the saved accounts too; choosing bob there switches to his cookie and
		// closes the dialog.
		account.showDialog(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		row(dialog.findViewById(R.id.account_listview), "bob").findViewById(R.id.account_action).performClick();
		assertEquals(bob, BbsApplication.cookie);
		assertEquals("bob", AppHelper.getUsername(account));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void deletingSavedAccountsEndsTheSessionOnlyWithTheCurrentOne() throws Exception {
		BbsAccount account = accountScreen();
		login(account, "alice", "alice123");
		home(account);
		login(account, "bob", "bob123");
		home(account);
		// Deleting alice, who is not current, removes one row and leaves bob logged in. Deleting
		// bob, the current account, also clears the cookie and the name, and listAccounts then
		// returns null rather than an empty list.
		row(account, "alice").findViewById(R.id.tv_account_status).performClick();
		Steps.confirm();
		assertEquals(1, account.accountAdapter.getCount());
		assertTrue(AppHelper.isLogined(account));
		assertEquals("bob", AppHelper.getUsername(account));

		row(account, "bob").findViewById(R.id.tv_account_status).performClick();
		Steps.confirm();
		assertEquals(0, account.accountAdapter.getCount());
		assertNull(new DatabaseManager(account).listAccounts());
		assertFalse(AppHelper.isLogined(account));
		assertEquals("", BbsApplication.cookie);
		assertEquals("", AppHelper.getUsername(account));
	}

	@Test
	public void registerLinksOfTheAccountScreenAndTheLoginDialogOpenTheRegisterPage() throws Exception {
		BbsAccount account = accountScreen();
		// The register URL arrives with the server config; appending an empty string turns a null
		// URL into "null", so the wait keeps polling instead of throwing.
		assertTrue(AppHost.waitFor(() -> (account.app.getSettingsStore().getRegisterUrl() + "").startsWith("http"), 15000));
		account.findViewById(R.id.account_link_text).performClick();
		Intent page = shadowOf(account).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://bbs.forum.example/page/register.html", page.getDataString());

		account.showDialog(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.open_url_login).performClick();
		// The dialog's link opens the same page as the screen's link.
		assertEquals(page.getDataString(), shadowOf(account).getNextStartedActivity().getDataString());
	}

	@Test
	public void myThreadsPageThroughTheUsersThreadsAndOpenOne() throws Exception {
		BbsAccount account = accountScreen();
		login(account, "alice", "alice123");
		home(account);
		BbsMyPost mine = myPosts();
		TextView pages = (TextView) mine.findViewById(R.id.txt_indicator);
		AdapterView<?> list = (AdapterView<?>) mine.findViewById(R.id.list_content);
		assertTrue(AppHost.waitFor(() -> "1/2".equals(text(pages)), 15000));
		// Alice's threads come to 11, ten on page 1 and one on page 2; previous is disabled on the
		// first page and next on the last.
		assertEquals(10, list.getAdapter().getCount());
		assertFalse(mine.findViewById(R.id.btn_prev).isEnabled());

		mine.findViewById(R.id.btn_next).performClick();
		assertTrue(AppHost.waitFor(() -> "2/2".equals(text(pages)), 15000));
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(mine.findViewById(R.id.btn_next).isEnabled());
		// Blanking the indicator first makes the wait below see a label written by the refresh,
		// not the old 2/2.
		pages.setText("");
		mine.findViewById(R.id.btn_refresh).performClick();
		assertTrue(AppHost.waitFor(() -> "2/2".equals(text(pages)), 15000));
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		Intent thread = shadowOf(mine).getNextStartedActivity();
		assertEquals(BbsPostsContent.class.getName(), thread.getComponent().getClassName());
		// The started thread screen gets the tapped row's UserInfo as the info extra.
		assertEquals("Alice 34", ((UserInfo) thread.getSerializableExtra("info")).getUrl());
	}

	@Test
	public void expiredSessionMarksTheSavedAccountForANewLoginInBothLists() throws Exception {
		BbsAccount account = accountScreen();
		login(account, "alice", "alice123");
		home(account);
		AppHost.start(DATA); // the server starts again and knows no session
		BbsMyPost mine = myPosts();
		// The My posts request made with the stale cookie logs the app out and clears the global
		// cookie.
		assertTrue(AppHost.waitFor(() -> !AppHelper.isLogined(mine), 15000));
		assertEquals("", BbsApplication.cookie);

		BbsAccount again = accountScreen();
		View row = row(again, "alice");
		// The saved account is marked for a new login, and both its row and its dialog entry read
		// Log in again. Tapping the row fills alice's name into the form; tapping the entry leaves
		// the app logged out with no cookie.
		assertEquals("Log in again", text(row, R.id.tv_account_action));
		row.findViewById(R.id.tv_account_action).performClick();
		assertEquals("alice", text(again.usernameInput));
		again.showDialog(0);
		View entry = row(ShadowDialog.getLatestDialog().findViewById(R.id.account_listview), "alice");
		assertEquals("Log in again", text(entry, R.id.account_action));
		entry.findViewById(R.id.account_action).performClick();
		assertFalse(AppHelper.isLogined(again));
		assertEquals("", BbsApplication.cookie);
	}

	@Test
	public void savedValuesAreEncryptedWithTheInstallsOwnKey() {
		// The key stays the same across calls, and encryptAes gives the same output for the same
		// key and text without the plain text in it. Clearing the bbs_key_preference store makes
		// getEncryptKey produce a different key.
		String key = AppHelper.getEncryptKey(home);
		assertEquals(key, AppHelper.getEncryptKey(home));
		String secret = AppHelper.encryptAes(key, "alice");
		assertFalse(secret.isEmpty() || secret.contains("alice"));
		assertEquals(secret, AppHelper.encryptAes(key, "alice"));
		assertEquals("alice", AppHelper.decryptAes(key, secret));
		// Another install makes a key of its own.
		home.getSharedPreferences("bbs_key_preference", 0).edit().clear().commit();
		assertNotEquals(key, AppHelper.getEncryptKey(home));
	}
}
