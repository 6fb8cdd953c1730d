/*
 * Drives the reply and new-thread screens under Robolectric the way a user would. Each test resets
 * the app and server through ThreadReadTest.reset, opens a thread or board with ThreadReadTest's
 * helpers, logs in with Steps, then types and taps. Robolectric does not chain activities, so each
 * screen is built from the intent the previous one recorded, and its result is handed back with
 * receiveResult. Outcomes are read from the page HTML, toasts and the editor's fields, while
 * AppHost.waitFor runs the main looper until the background requests answer.
 */
package com.zaltenor.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import apphost.AppHost;

import com.jalrelia.cache.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12, J13, J16, J17: replying and posting, and what a failed post leaves behind (B1, B28, B29). */
@RunWith(RobolectricTestRunner.class)
public class ThreadPostTest {

	@Before
	public void before() throws Exception {
		// Restarts the server from the shared data file and waits for the app to initialize, so
		// every test begins with the same posts and no logged-in user.
		ThreadReadTest.reset();
	}

	/** Opens the quick reply box: the login it asks for, then the form hash (post 02). */
	static void openReplyBox(BbsPostsContent view) throws Exception {
		// The first tap, made with nobody logged in, brings up the login dialog; after logging in
		// as bob, a second tap is needed to actually open the box, which only shows once its
		// request answers.
		view.findViewById(R.id.advertisedText).performClick();
		Steps.logInByDialog("bob");
		view.findViewById(R.id.advertisedText).performClick();
		assertTrue(AppHost.waitFor(() -> view.replyLayout.getVisibility() == View.VISIBLE, 10000));
	}

	@Test
	public void quickReplyPostsAndShowsTheLastPage() throws Exception {
		BbsPostsContent view = ThreadReadTest.openThread("1", "1");
		openReplyBox(view);
		view.replyEdit.setText("See you at ten");
		view.findViewById(R.id.send).performClick();
		// The wait is on the page text, because the reply appears only after the thread reloads.
		assertTrue(AppHost.waitFor(() -> ThreadReadTest.page(view).contains("See you at ten"), 10000));
		assertEquals(View.GONE, view.replyLayout.getVisibility());
		// A counter of "2/2" together with post number 14 shows the reader jumped to the last
		// page, where the new reply sits.
		assertEquals("2/2", view.pageSelectView.getText().toString());
		assertTrue(ThreadReadTest.page(view).contains("14 \u697C"));
	}

	@Test
	public void fullReplyFromTheEditorReloadsTheThread() throws Exception {
		BbsPostsContent view = ThreadReadTest.openThread("1", "18");
		openReplyBox(view);
		view.findViewById(R.id.addReplyTect).performClick();
		Intent editor = shadowOf(view).getNextStartedActivity();
		BbsReplyPlate plate = Robolectric.buildActivity(BbsReplyPlate.class, editor).setup().get();
		// When replying to an existing thread, the editor hides its subject field; the new-thread
		// test below fills it in.
		assertFalse(plate.mSubject.isShown());
		plate.mMessage.setText("Bringing a kite, café au lait");
		plate.findViewById(R.id.post_text).performClick();
		// The editor finishes once the server accepts the post; its result code and intent are
		// then delivered to the thread screen by hand, which makes the thread reload.
		assertTrue(AppHost.waitFor(plate::isFinishing, 10000));
		shadowOf(view).receiveResult(editor, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
		assertTrue(AppHost.waitFor(() -> ThreadReadTest.page(view).contains("Bringing a kite, café au lait"), 10000));
	}

	@Test
	public void newThreadWithAPhotoAppearsOnTheBoard() throws Exception {
		BbsPosts board = ThreadReadTest.openBoard("2");
		board.findViewById(R.id.btn_post).performClick();
		// A tap on post made before logging in only shows this toast, so showDialog(0) opens the
		// login dialog that logInByDialog expects.
		assertEquals(board.getString(R.string.tips_should_login), ShadowToast.getTextOfLatestToast());
		board.showDialog(0);
		Steps.logInByDialog("carol");
		board.findViewById(R.id.btn_post).performClick();
		// After login the editor is started asynchronously, so the test polls with peek and only
		// then takes the intent.
		assertTrue(AppHost.waitFor(() -> shadowOf(board).peekNextStartedActivity() != null, 10000));
		Intent editor = shadowOf(board).getNextStartedActivity();
		BbsReplyPlate plate = Robolectric.buildActivity(BbsReplyPlate.class, editor).setup().get();
		Spinner types = plate.findViewById(R.id.bbs_reply_category);
		// Board 2 offers four thread types; the last one, at index 3, is chosen, and idle lets the
		// selection listener run.
		assertEquals(4, types.getCount());
		types.setSelection(3);
		AppHost.idle();
		plate.mSubject.setText("Brücken bei Nacht");
		plate.mMessage.setText("Long exposure, tripod.");

		// J13: a 960x1600 picture from the gallery is sampled to half size, opens turned a quarter, is
		// turned back and saved; twice, then the x removes the first
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mine.png");
		// The directory may not exist in a fresh Robolectric storage, and FileOutputStream would
		// fail without it.
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(960, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (int i = 0; i < 2; i++) {
			plate.findViewById(R.id.attach_photo_btn).performClick();
			// Item 0 of the attach dialog goes to the gallery; the result is delivered with the
			// file's URI, as a gallery app would return it.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			Intent pick = shadowOf(plate).getNextStartedActivity();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadowOf(plate).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			Dialog edit = ShadowDialog.getLatestDialog();
			edit.findViewById(R.id.rotate_left_button).performClick();
			edit.findViewById(R.id.dialog_confirm_button).performClick();
		}
		assertEquals(2, plate.attachContainer.getChildCount());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// Worked check for the second image: 960x1600 halved gives 480x800, and a quarter turn
		// left in place would have given 800x480 instead.
		BitmapFactory.decodeFile((String) plate.imagePaths.get(1), size);
		assertEquals(480, size.outWidth);
		assertEquals(800, size.outHeight);
		((ViewGroup) plate.attachContainer.getChildAt(0)).getChildAt(1).performClick();
		// The x on the first tile drops both its view and its path, leaving one of each.
		assertEquals(1, plate.imagePaths.size());
		assertEquals(1, plate.attachContainer.getChildCount());
		assertFalse(BitmapUtil.saveBitmap(BitmapUtil.getTempDir() + "/photo", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

		plate.findViewById(R.id.post_text).performClick();
		assertTrue(AppHost.waitFor(plate::isFinishing, 10000));
		// Posting empties the temp directory of the saved copies, while the user's own gallery
		// file stays in place.
		assertEquals(0, BitmapUtil.getTempDir().list().length);
		assertTrue(picture.exists());
		shadowOf(board).receiveResult(editor, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
		// row() both reads the first row's info and records the intent that opens it, which the
		// next statement uses to build the reader.
		assertTrue(AppHost.waitFor(() -> "Brücken bei Nacht".equals(ThreadReadTest.row(board, 0).getUrl()), 10000));
		BbsPostsContent view = Robolectric.buildActivity(BbsPostsContent.class,
				shadowOf(board).getNextStartedActivity()).setup().get();
		assertTrue(AppHost.waitFor(() -> view.contentHtml != null, 10000));
		assertTrue(ThreadReadTest.page(view).contains("Long exposure, tripod."));
		// The "/attach/" link shows the photo was uploaded along with the text.
		assertTrue(ThreadReadTest.page(view).contains("/attach/"));
	}

	@Test
	public void failedPostsKeepTheEditorAndItsText() throws Exception {
		BbsPostsContent view = ThreadReadTest.openThread("1", "18");
		openReplyBox(view);
		view.findViewById(R.id.addReplyTect).performClick();
		Intent editor = shadowOf(view).getNextStartedActivity();
		// A "stale" formhash extra replaces the one the thread screen supplied, so the server
		// rejects the post.
		BbsReplyPlate plate = Robolectric.buildActivity(BbsReplyPlate.class, editor.putExtra("formhash", "stale"))
				.setup().get();
		plate.mMessage.setText("Lost?");
		plate.findViewById(R.id.post_text).performClick();
		// Both the app's own failure toast and the server's message must appear, and the editor
		// must stay open.
		assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast(plate.getString(R.string.failar_send)), 10000));
		assertTrue(ShadowToast.showedToast("The form has expired; please open it again."));
		assertFalse(plate.isFinishing());

		// With networkAvailable off, the editor refuses before any request is made, so one idle()
		// is enough and no wait is needed.
		plate.app.networkAvailable = false;
		plate.findViewById(R.id.post_text).performClick();
		AppHost.idle();
		assertTrue(ShadowToast.showedToast(plate.getString(R.string.nwe_disconnected)));
		assertFalse(plate.isFinishing());
		// The typed message survives both failures untouched.
		assertEquals("Lost?", plate.mMessage.getText().toString());
	}
}
