/*
 * Shows a login screen with username and password inputs, a list of saved accounts, and links to a
 * QQ login screen, the user's own posts and a registration web page. A login click passes the
 * trimmed credentials to a LoginManager, which reports back through onAction(0) when an attempt
 * starts and onResult(code, message) when it ends; onCreate registers this activity as that
 * listener. A result code of "0" counts as success: the inputs are cleared, the accounts list is
 * refilled from the DatabaseManager, and the handler receives message 0. A RESULT_LOGIN result
 * from a child activity leads to that same handler message. Each onResume reloads the accounts and
 * reapplies fonts and day or night styling.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.ErrorMessages;
import com.jalrelia.cache.LoginResultListener;
import com.jalrelia.cache.LoginManager;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedEditText;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;

import java.util.ArrayList;

public class BbsAccount extends AbsNetworkActivity implements
AdapterView.OnItemClickListener, LoginResultListener {

	EnhancedEditText usernameInput;
	EnhancedEditText passwordInput;
	EnhancedTextView errorText;
	EnhancedTextView loginButton;
	EnhancedTextView myPostText;

	private EnhancedButton backButton;
	private EnhancedTextView titleText;
	private EnhancedTextView infoText;
	private EnhancedTextView linkText;

	private LinearLayout progressLayout;
	private RelativeLayout adLayout;
	private EnhancedRelativeLayout rootLayout;

	private String username;
	private String password;

	private LoginManager loginHelper;
	DatabaseManager accountStore;

	/**
	 * The adapter is built over this same list object, so loadAccounts refills it in place instead
	 * of assigning a new list.
	 */
	private ArrayList accounts = new ArrayList();
	BbsAccountAdapter accountAdapter;
	LayoutInflater layoutInflater;
	private ListView accountListView;
	private final int state = 0;

	/**
	 * One watcher instance is attached to both the username and the password input in onCreate.
	 */
	private TextWatcher textWatcher = new LoginTextWatcher(this);

	Handler handler = new BbsAccountHandler(this);

	/**
	 * Replaces the list contents only when the store returns a non-empty list; on null or an empty
	 * result the earlier rows are kept. The adapter is not notified here, so callers must do that.
	 */
	private void loadAccounts() {
		ArrayList localAccounts = accountStore.listAccounts();
		if (localAccounts != null && localAccounts.size() > 0) {
			accounts.clear();
			accounts.addAll(localAccounts);
		}
	}

	@Override
	public final void onAction(int action) {
		// Only action 0 is handled. It hides and blanks the error text, shows the progress bar and
		// disables the login button while the attempt runs. Other values do nothing.
		switch (action) {
		case 0:
			this.errorText.setVisibility(View.INVISIBLE);
			this.errorText.setText("");
			progressLayout.setVisibility(View.VISIBLE);
			loginButton.setEnabled(false);
			loginButton.setClickable(false);
			break;
		}

	}

	@Override
	public final void onResult(String code, String message) {
		// Runs at the end of every attempt, so the progress bar is hidden and the button
		// re-enabled before the code is checked.
		this.progressLayout.setVisibility(View.GONE);
		loginButton.setEnabled(true);
		loginButton.setClickable(true);
		errorText.setVisibility(View.VISIBLE);
		// A null code fails this test and takes the error branch, where ErrorMessages turns the
		// code and message into the text shown.
		if ("0".equalsIgnoreCase(code)) {
			Toast.makeText(this.getApplicationContext(),
					R.string.error_login_success, Toast.LENGTH_SHORT).show();
			this.usernameInput.setText("");
			passwordInput.setText("");
			// Reloads from the store and then notifies the adapter, so the list matches the store
			// after the login. The handler then gets message 0, as onActivityResult also sends
			// after a QQ login.
			loadAccounts();
			accountAdapter.notifyDataSetChanged();
			errorText.setVisibility(View.GONE);
			handler.sendEmptyMessage(0);
		} else {
			String errorMessage = ErrorMessages.getInstance().getErrorMessage(
					this.getApplicationContext(), code, message);
			errorText.setText(errorMessage);
		}

	}

	@Override
	protected void changeNightMode(boolean night) {
		if (night) {
			this.getWindow().setBackgroundDrawableResource(R.drawable.window_background_nit);
		} else
			this.getWindow().setBackgroundDrawableResource(R.drawable.window_background_day);

		// The integers pass unchanged into the Enhanced views. The other activities use the same
		// values for their root layout (12) and back button (16).
		this.rootLayout.applyTheme(night, 12);
		this.titleText.applyStyle(night, 2);
		this.infoText.applyStyle(night, 0);
		this.usernameInput.applyTextStyle(night);
		this.passwordInput.applyTextStyle(night);
		this.loginButton.applyStyle(night, 30);
		this.myPostText.applyStyle(night, 2);
		this.backButton.applyTheme(night, 16);
		this.linkText.applyStyle(night, 0);
		// Makes the account rows redraw in the new mode.
		this.accountAdapter.notifyDataSetChanged();
	}

	@Override
	protected void changeTypeface() {
		this.titleText.applyFont();
		this.myPostText.applyFont();
		this.infoText.applyFont();
		this.usernameInput.applyFont();
		this.passwordInput.applyFont();
		this.loginButton.applyFont();
		this.linkText.applyFont();
	}

	@Override
	protected void doComplete(int requestCode, String responseCode, Object result) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any child that finishes with RESULT_LOGIN
		// triggers handler message 0.
		switch (resultCode) {
		case RESULT_LOGIN:
			handler.sendEmptyMessage(0);
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_back_button:
			finish();
			break;
		case R.id.account_login_button:
			// Both login paths proceed only once the application reports isNetworkAvailable(). Until then
			// the user gets a "now loading" toast.
			if (app.isNetworkAvailable()) {
				// Trimmed values overwrite the username and password that onCreate read through
				// AppHelper.
				username = usernameInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				AppHelper.hideKeyboard(this, getWindow().peekDecorView());
				// Progress and outcome come back through onAction and onResult, which toggle the
				// button and the progress bar.
				loginHelper.login(username, password);
			} else {
				Toast.makeText(this, R.string.now_loading,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.qq_button:
			if (app.isNetworkAvailable()) {
				Intent qq = new Intent(this, BbsQQLogin.class);
				// RESULT_LOGIN is also used as the request code here, but onActivityResult only
				// looks at the result code.
				startActivityForResult(qq, RESULT_LOGIN);
			} else {
				Toast.makeText(this, R.string.now_loading,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mypost_text:
			// Unlike the two login paths, this screen opens without checking the network.
			Intent myPost = new Intent(this, BbsMyPost.class);
			startActivity(myPost);
			break;
		case R.id.account_link_text:
			String registerUrl = app.getSettingsStore().getRegisterUrl();
			// A null or empty register URL from settings shows the failure toast and stops before
			// any intent is built.
			if (registerUrl == null || registerUrl.equals("")) {
				Toast.makeText(getApplicationContext(),
						R.string.load_register_failed, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri registerUri = Uri.parse(registerUrl);
			if (registerUri != null) {
				intent.setData(registerUri);
				// startActivity throws when no app can view the URI: the failure toast shows then.
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.load_register_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		layoutInflater = getLayoutInflater();
		loginHelper = new LoginManager(this);
		accountStore = new DatabaseManager(this);
		username = AppHelper.getUsername(this);
		password = AppHelper.getPassword(this);

		adLayout = (RelativeLayout) this.findViewById(R.id.account_adRoot);
		linkText = (EnhancedTextView) this.findViewById(R.id.account_link_text);
		rootLayout = (EnhancedRelativeLayout) this
				.findViewById(R.id.accountRoot);
		titleText = (EnhancedTextView) this.findViewById(R.id.account_title);
		myPostText = (EnhancedTextView) this.findViewById(R.id.mypost_text);
		infoText = (EnhancedTextView) this.findViewById(R.id.account_info);
		progressLayout = (LinearLayout) this
				.findViewById(R.id.account_progress_layout);
		backButton = (EnhancedButton) this
				.findViewById(R.id.account_back_button);

		errorText = (EnhancedTextView) this.findViewById(R.id.account_error);
		loginButton = (EnhancedTextView) this
				.findViewById(R.id.account_login_button);
		// The button starts disabled. onResult re-enables it after each attempt, and the shared
		// textWatcher is attached to both inputs just below.
		loginButton.setEnabled(false);
		usernameInput = (EnhancedEditText) this
				.findViewById(R.id.account_username);
		usernameInput.addTextChangedListener(textWatcher);
		passwordInput = (EnhancedEditText) this
				.findViewById(R.id.account_password);
		passwordInput.addTextChangedListener(textWatcher);

		this.accountListView = (ListView) this
				.findViewById(R.id.account_list_view);

		// The accounts list is still empty here and is first filled in onResume, which runs after
		// onCreate.
		accountAdapter = new BbsAccountAdapter(this, accounts);
		accountListView.setAdapter(accountAdapter);
		accountListView.setOnItemClickListener(this);
		// Needs to happen before any login click, so that onAction and onResult reach this
		// activity.
		loginHelper.setListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Rows are String arrays. The username at index 1 is copied into the input only when it is
		// non-null and index 5 equals "0". Positions past the list's end are ignored.
		if (position < accounts.size()) {
			String[] row = (String[]) accounts.get(position);
			if (row[1] != null && "0".equals(row[5])) {
				this.usernameInput.setText(row[1]);
			}
		}
	}

	@Override
	protected void onResume() {
		// Both visibilities are checked again on every resume, so a change in the ad flag or the
		// login state while the screen was away shows up here.
		if (BbsApplication.showAds)
			this.adLayout.setVisibility(View.VISIBLE);
		else
			this.adLayout.setVisibility(View.GONE);
		if (AppHelper.isLogined(this))
			this.myPostText.setVisibility(View.VISIBLE);
		else
			this.myPostText.setVisibility(View.GONE);
		// loadAccounts runs before changeNightMode, so the adapter notify inside it also shows the
		// freshly loaded rows.
		loadAccounts();
		changeTypeface();
		changeNightMode(AppHelper.isNightMode(this));
		super.onResume();
	}
}
