/*
 * Chrome client for the login web view that replaces page alerts with a native dialog titled "aha"
 * showing the alert text.
 */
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

    public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        AlertDialog.Builder builder = (new AlertDialog.Builder(loginActivity)).setTitle("aha").setMessage(message).setPositiveButton(R.string.sure, new JsAlertOkListener(this, result));
        // The dialog cannot be cancelled, so the JsResult is settled only through the OK button
        // and the page's script does not wait forever.
        builder.setCancelable(false);
        builder.create();
        builder.show();
        // Returning true tells the web view that the alert has been handled here and it should not
        // show its own.
        return true;
    }

    public final boolean onJsTimeout()
    {
        return true;
    }
}
