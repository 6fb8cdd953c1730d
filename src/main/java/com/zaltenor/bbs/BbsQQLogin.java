/*
 * Hosts a web login for the forum. onCreate clears session cookies, loads the login page in a
 * WebView, and wires a web client, a chrome client and a JavaScript bridge named "APPLONG", each
 * built with this activity. Outcomes go through LoginResultHandler, with runnables for hiding
 * progress and finishing. startLoginThread runs LoginInfoLoader on a separate thread.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.MyLinearLayout;

public class BbsQQLogin extends AbsNetworkActivity {
	WebView webView;

	// template
	private EnhancedRelativeLayout rootLayout;
	private EnhancedTextView titleText;
    EnhancedTextView statusText;
	private EnhancedButton backButton;

    MyLinearLayout loadingLayout;
	BbsApplication application;
	Context context;
	
	private final int requestCode = 0;
	private boolean loaded = false;
	String configJson = null;
	String loginCookie = "";

	// 在新线程中运行
	static void startLoginThread(BbsQQLogin login) {
		// Every call starts a new thread, so the loader's work stays off the main thread.
		new Thread(new LoginInfoLoader(login)).start();
	}

	@Override
	protected void changeTypeface() {
		titleText.applyFont();
	}

	/**
	 * Left empty, because this class starts no getListsData request of its own.
	 */
	@Override
	protected void doComplete(int requestCode, String responseCode, Object result) {
	}

	// 切换样式
	@Override
	protected void changeNightMode(boolean night) {
        if(night){
            this.getWindow().setBackgroundDrawableResource(R.drawable.background_black);
        }else{
            this.getWindow().setBackgroundDrawableResource(R.drawable.background_default);
        }

        rootLayout.applyTheme(night, 12);

        backButton.applyTheme(night, 16);
        titleText.applyStyle(night, 2);
	}

	// callback
	Handler handler = new LoginResultHandler(this);

	Runnable hideProgressTask = new HideProgressRunnable(this);
	Runnable finishTask = new LoginFinishRunnable(this);

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titleBack:
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_qq_login);
		context = this;

		application = (BbsApplication) getApplication();
		
		loadingLayout = (MyLinearLayout)findViewById(R.id.login_process_layout);
        statusText = (EnhancedTextView) findViewById(R.id.login_text);

		backButton = (EnhancedButton) findViewById(R.id.titleBack);

		rootLayout = (EnhancedRelativeLayout) findViewById(R.id.root);
		titleText = (EnhancedTextView) findViewById(R.id.titleText);
		titleText.setText(R.string.title_qq_login);

        // The login page starts without earlier session cookies. createInstance must run before
        // CookieSyncManager.getInstance().sync().
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();

		webView = (WebView) findViewById(R.id.login_web);
		webView.loadUrl("https://bbs.forum.example/connect.php?mod=login&op=init&referer=applong_discuz%2Flogin.php&statfrom=login_simple");

        webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new QQLoginWebViewClient(this));
        webView.setWebChromeClient(new QQLoginChromeClient(this));
		// Scripts in the loaded page reach the bridge under the name "APPLONG".
		webView.addJavascriptInterface(new QQLoginJsBridge(this), "APPLONG");
	}

	@Override
	protected void onResume() {
		// Font and theme are reapplied on every resume, because this screen keeps no first-resume
		// flag.
		changeTypeface();
		changeNightMode(AppHelper.isNightMode(this));
		
		super.onResume();
	}
	
}
