/*
 * OK-button handler for the dialog that shows a page's JavaScript alert in the login web view.
 * Confirming the JsResult lets the page's script continue past the alert.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener
    implements android.content.DialogInterface.OnClickListener
{
    final QQLoginChromeClient chromeClient;
    final JsResult jsResult;

    JsAlertOkListener(QQLoginChromeClient loginChromeClient, JsResult result)
    {
        chromeClient = loginChromeClient;
        jsResult = result;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        jsResult.confirm();
    }
}
