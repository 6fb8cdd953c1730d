/*
 * Shows a single web page in a WebView with a title bar, a back button and a reload button.
 * onCreate reads the URL and title from the intent. It falls back to the custom URL in settings
 * and a fixed title when the URL is missing, empty or equal to that custom URL, and then marks
 * hasCustom false. Before the first load, synCookies copies the app's stored cookie string into
 * the WebView cookie store for that URL.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;

public class BbsCustom extends AbsNetworkActivity {

    WebView mWebView;
    private String mUrl = "";
    private String mTitleName = "";
    /**
     * True only when the intent supplied a non-empty URL that differs from the custom setting.
     */
    boolean hasCustom = true;

    private EnhancedButton mRefreshBtn;
    private EnhancedButton mBackBtn;
    private EnhancedRelativeLayout mTopBar;
    private EnhancedTextView mTitleText;

    /**
     * Must run after setContentView and after mTitleName is set, since it fills the title from
     * that field. JavaScript may open windows on its own, and page loads go through
     * CustomWebViewClient.
     */
    private void initView() {
        mRefreshBtn = (EnhancedButton) this.findViewById(R.id.top_title_bar1_rightbtn);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mRefreshBtn.setBackgroundResource(R.drawable.btn_add_selector);
        mBackBtn = (EnhancedButton) this.findViewById(R.id.top_title_bar1_goback);
        mTopBar = (EnhancedRelativeLayout) this.findViewById(R.id.recommend_topbar);
        mTitleText = (EnhancedTextView) findViewById(R.id.page_title);
        mTitleText.setText(mTitleName);
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new CustomWebViewClient(this));
    }

    /**
     * A null or empty stored cookie returns early and leaves existing cookies untouched. Otherwise
     * every cookie is removed first, then each ';'-separated part is set trimmed, so "a=1; b=2"
     * becomes "a=1" and "b=2". createInstance has to run before getInstance().sync() at the end.
     */
    public static void synCookies(Context context, String url) {
        String cookie = BbsApplication.cookie;
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        if (cookie == null || cookie.equals("")) {
            return;
        }
        // remove all existing cookies
        cookieManager.removeAllCookie();
        String[] values = cookie.split(";");
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                cookieManager.setCookie(url, values[i].trim());
            }
        }
        CookieSyncManager.getInstance().sync();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_bar1_goback:
                this.finish();
                break;
            case R.id.top_title_bar1_rightbtn:
                // Clearing the cache and history before reloading fetches the page afresh and
                // leaves no earlier pages to go back to.
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.loadUrl(mUrl);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuz_operation);
        mUrl = getIntent().getStringExtra("url");
        mTitleName = getIntent().getStringExtra("title");
        // The null check comes first so equals is never called on a null URL.
        if (mUrl == null || mUrl.equals("") || mUrl.equals(app
                .getSettingsStore().getCustomUrl())) {
            hasCustom = false;
            mUrl = app.getSettingsStore().getCustomUrl();

            mTitleName = this.getResources().getString(R.string.operation_custom);
        }

        initView();

        // sync cookies
        synCookies(this, mUrl);

        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onResume() {
        this.changeNightMode(AppHelper.isNightMode(this));
        changeTypeface();
        super.onResume();
    }

    @Override
    protected void changeTypeface() {
        mTitleText.applyFont();
    }

    @Override
    protected void changeNightMode(boolean isNightMode) {
        if (!isNightMode) {
            this.getWindow().setBackgroundDrawableResource(R.drawable.g_menu);
        } else {
            this.getWindow().setBackgroundDrawableResource(R.drawable.g_menu_night);
        }
        mTopBar.applyTheme(isNightMode, 12);
        mBackBtn.applyTheme(isNightMode, 16);
        mTitleText.applyStyle(isNightMode, 2);
        mRefreshBtn.applyTheme(isNightMode, 17);
    }

    @Override
    protected void doComplete(int requestCode, String responseCode, Object result) {

    }

}
