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

    public final void onPageFinished(WebView webview, String s)
    {
        super.onPageFinished(webview, s);
        String s1 = CookieManager.getInstance().getCookie(s);
        if (s.contains("login.php") && !s.contains("referer"))
        {
            if (loginActivity.redirectUrl != null && !loginActivity.redirectUrl.equals(""))
            {
                if (loginActivity.lastUrl == null || loginActivity.lastUrl.equals(""))
                {
                    loginActivity.lastUrl = s1;
                    BbsApplication.cookie = s1;
                }
                AppConfig appconfig = ResponseParser.parseUserInfo(loginActivity.redirectUrl);
                Message message = new Message();
                message.what = 0;
                message.obj = appconfig;
                loginActivity.handler.sendMessage(message);
                loginActivity.webView.loadUrl("https://bbs.forum.example/mobile_discuz/android.php?mod=login&action=20");
            }
        } else
        if (s.contains("receive=yes") && s.contains("openid="))
        {
            loginActivity.lastUrl = "";
            loginActivity.lastUrl = s1;
            BbsApplication.cookie = "";
            BbsApplication.cookie = s1;
            BbsQQLogin.startLoginThread(loginActivity);
            loginActivity.webView.loadUrl("https://bbs.forum.example/mobile_discuz/android.php?mod=login&action=20");
        }
    }

    public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
        if (s.contains("receive=yes") && s.contains("openid="))
        {
            loginActivity.loadingLayout.setVisibility(View.VISIBLE);
            loginActivity.statusText.setText("");
        }
        if (s.contains("about:blank"))
        {
            loginActivity.loadingLayout.setVisibility(View.VISIBLE);
            AppHelper.setLogined(loginActivity.application, false);
            loginActivity.statusText.setText(R.string.login_hint_2);
            loginActivity.webView.loadUrl("https://bbs.forum.example/connect.php?mod=login&op=init&referer=mobile_discuz%2Flogin.php&statfrom=login_simple");
            loginActivity.handler.postDelayed(loginActivity.reloadTask, 2000L);
        }
        super.onPageStarted(webview, s, bitmap);
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        loginActivity.webView.loadUrl(s);
        return true;
    }
}
