package com.zaltenor.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import apphost.AppHost;

import com.jalrelia.cache.LoginManager;
import com.jalrelia.cache.LoginResultListener;
import com.jalrelia.layout.LoginDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The steps the test classes share, each taken through the app as a user's tap or the app itself takes it. */
final class Steps {

	private Steps() {
	}

	/** Logs the user in (password: the name and "123") the way the app does, through LoginManager and its handler. */
	static void logIn(String name) throws Exception {
		String[] code = new String[1];
		LoginManager login = new LoginManager(RuntimeEnvironment.getApplication());
		login.setListener(new LoginResultListener() {
			public void onResult(String errorCode, String title) {
				code[0] = errorCode;
			}

			public void onAction(int action) {
			}
		});
		login.login(name, name + "123");
		assertTrue(AppHost.waitFor(() -> code[0] != null, 10000));
		assertEquals("0", code[0]);
	}

	/** Logs the user in through the login dialog the screen has just shown. */
	static void logInByDialog(String name) throws Exception {
		AppHost.idle();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LoginDialog && login.isShowing());
		((TextView) login.findViewById(R.id.username)).setText(name);
		((TextView) login.findViewById(R.id.password)).setText(name + "123");
		login.findViewById(R.id.button_login).performClick();
		assertTrue(AppHost.waitFor(() -> !login.isShowing(), 10000));
	}

	/** Taps the positive button of the alert dialog on show. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** The intent the home screen sends for a grid cell. */
	static Intent fromHome(int cell) {
		BbsHome home = Robolectric.buildActivity(BbsHome.class).setup().get();
		((GridView) home.findViewById(R.id.home_grid)).performItemClick(null, cell, cell);
		return shadowOf(home).getNextStartedActivity();
	}

	/** The screen that the activity's last startActivity call asked for. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}
}
