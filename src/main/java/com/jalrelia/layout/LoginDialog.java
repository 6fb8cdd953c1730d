/*
 * Login dialog with a username and password form, a list of saved accounts, and buttons for QQ
 * login and for opening a registration URL. It loads saved accounts from the database into a
 * shared list that its adapter and listeners read through package-private fields. It also acts as
 * the LoginManager's result listener: onAction shows the progress bar, and onResult hides it,
 * re-enables login, and then either reports success to the LoginListener and closes, or shows a
 * mapped error message. Views are looked up only in onCreate, so these callbacks depend on the
 * dialog having been created.
 */
package com.jalrelia.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.cache.ErrorMessages;
import com.jalrelia.cache.LoginManager;
import com.jalrelia.cache.LoginResultListener;
import com.jalrelia.db.DatabaseManager;
import com.zaltenor.bbs.R;

import java.util.ArrayList;

public final class LoginDialog extends Dialog implements LoginResultListener {

	/**
	 * The adapter holds this same instance, so the list is refilled in place rather than replaced.
	 */
	ArrayList accounts = new ArrayList();

	Button loginButton;
	private Button cancelButton;
	TextView errorText;
	EditText usernameField;
	EditText passwordField;
	private ProgressBar progressBar;

	private View.OnClickListener buttonClickListener = new LoginButtonListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new AccountItemClickListener(this);
	LoginManager presenter;
	LoginListener listener;
	Context context;
	LayoutInflater inflater;

	private ListView accountList;

	String username;
	String password;

	private DatabaseManager accountStore;

	public LoginDialog(Context context) {
		super(context,R.style.Theme_DefaultDialog);
		// Presenter callbacks touch views, so a login is requested only after onCreate, through
		// the login button.
		presenter = new LoginManager(context);
		presenter.setListener(this);
		inflater = LayoutInflater.from(context);
		accountStore = new DatabaseManager(context);
		this.context = context;
	}

	
	@Override
	public void onAction(int messageId) {
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the first listener is kept; later calls are ignored.
	 */
	public final void setLoginListener(LoginListener listener) {
		if (this.listener == null) {
			this.listener = listener;
		}
	}

	@Override
	public void onResult(String code, String result) {
		progressBar.setVisibility(View.INVISIBLE);
		loginButton.setClickable(true);
		// Code "0", in any case, means success; any other code, including null, goes to the error
		// lookup together with the raw result.
		if ("0".equalsIgnoreCase(code)) {
			Toast.makeText(context, R.string.message_login_success, Toast.LENGTH_SHORT).show();
			errorText.setVisibility(View.INVISIBLE);
			// A listener must be set before a successful result arrives.
			listener.onLoginFinish();
			cancel();
		} else {
			String errorString = ErrorMessages.getInstance().getErrorMessage(context, code, result);
			errorText.setText(errorString);
			errorText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle(R.string.text_login_title);
		ArrayList list = accountStore.listAccounts();
		// A null or empty result leaves the list unchanged, so it is empty on first creation.
		if (list != null && list.size() > 0) {
			accounts.clear();
			accounts.addAll(list);
		}
		loginButton = (Button) findViewById(R.id.button_login);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		loginButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
		usernameField = (EditText) findViewById(R.id.username);
		passwordField = (EditText) findViewById(R.id.password);
		errorText = (TextView) findViewById(R.id.error_message);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_login);
		accountList = (ListView) findViewById(R.id.account_listview);
		accountList.setAdapter(new AccountListAdapter(this, accounts));
		accountList.setOnItemClickListener(itemClickListener);
		((Button) findViewById(R.id.qq_login)).setOnClickListener(new QQLoginClickListener(this));
		((Button) findViewById(R.id.open_url_login)).setOnClickListener(new OpenUrlClickListener(this));
	}

}
