/*
 * Web view client that drives the login flow by watching URLs. A finished login.php page without a
 * referer, once config JSON has arrived, keeps the first cookie and sends the parsed login info to
 * the result handler. A finished callback URL with receive=yes and openid= always takes the new
 * cookie and starts the login thread. Both of these then load the status page. Page starts show
 * the overlay for that callback, and treat about:blank as a lost login that resets to the connect
 * page.
 */
package com.zaltenor.bbs;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.ResponseParser;
import com.jalrelia.model.AppConfig;

final class QQLoginWebViewClient extends WebViewClient
{
    final BbsQQLogin loginActivity;

    QQLoginWebViewClient(BbsQQLogin activity)
    {
        super();
        loginActivity = activity;
    }

    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // The cookie is read before branching because both branches store the cookies set by the
        // page that just loaded.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (url.contains("login.php") && !url.contains("referer"))
        {
            if (loginActivity.configJson != null && !loginActivity.configJson.equals(""))
            {
                // A cookie that is already held is kept, so only the first qualifying login.php
                // load captures one.
                if (loginActivity.loginCookie == null || loginActivity.loginCookie.equals(""))
                {
                    loginActivity.loginCookie = cookie;
                    BbsApplication.cookie = cookie;
                }
                AppConfig loginInfo = ResponseParser.parseUserInfo(loginActivity.configJson);
                Message message = new Message();
                message.what = 0;
                message.obj = loginInfo;
                loginActivity.handler.sendMessage(message);
                loginActivity.webView.loadUrl("https://bbs.forum.example/mobile_discuz/android.php?mod=login&action=20");
            }
        } else
        if (url.contains("receive=yes") && url.contains("openid="))
        {
            // Here the cookie is always overwritten, on the activity and on the application-wide
            // copy, unlike in the login.php branch.
            loginActivity.loginCookie = "";
            loginActivity.loginCookie = cookie;
            BbsApplication.cookie = "";
            BbsApplication.cookie = cookie;
            // The login thread checks the new session on the server and reports through the
            // activity's handler.
            BbsQQLogin.startLoginThread(loginActivity);
            loginActivity.webView.loadUrl("https://bbs.forum.example/mobile_discuz/android.php?mod=login&action=20");
        }
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        if (url.contains("receive=yes") && url.contains("openid="))
        {
            loginActivity.loadingLayout.setVisibility(View.VISIBLE);
            loginActivity.statusText.setText("");
        }
        // An about:blank start clears the logged-in flag, reloads the connect login page and hides
        // the overlay two seconds later.
        if (url.contains("about:blank"))
        {
            loginActivity.loadingLayout.setVisibility(View.VISIBLE);
            AppHelper.setLogined(loginActivity.application, false);
            loginActivity.statusText.setText(R.string.login_hint_2);
            loginActivity.webView.loadUrl("https://bbs.forum.example/connect.php?mod=login&op=init&referer=mobile_discuz%2Flogin.php&statfrom=login_simple");
            loginActivity.handler.postDelayed(loginActivity.hideProgressTask, 2000L);
        }
        super.onPageStarted(view, url, favicon);
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Every link is loaded in this same web view, so the URL checks above see each step of the
        // flow.
        loginActivity.webView.loadUrl(url);
        return true;
    }
}
