package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class QQLoginChromeClient extends WebChromeClient
{
    final BbsQQLogin loginActivity;

    QQLoginChromeClient(BbsQQLogin activity)
    {
        super();
        loginActivity = activity;
    }

    public final boolean onJsAlert(WebView webview, String s, String s1, JsResult jsresult)
    {
        android.app.AlertDialog.Builder builder = (new android.app.AlertDialog.Builder(loginActivity)).setTitle("aha").setMessage(s1).setPositiveButton(R.string.sure, new JsAlertOkListener(this, jsresult));
        builder.setCancelable(false);
        builder.create();
        builder.show();
        return true;
    }

    public final boolean onJsTimeout()
    {
        return true;
    }
}
