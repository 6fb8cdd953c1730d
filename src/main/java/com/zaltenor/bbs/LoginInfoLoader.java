/*
 * Background job that posts the config request with the stored cookies and parses the reply into
 * login info. It sends that info to the login activity's handler as message 0, the only code the
 * result handler acts on; a null result is ignored there.
 */
package com.zaltenor.bbs;

import android.os.Message;

import com.jalrelia.cache.BbsHttpClient;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.cache.ResponseParser;
import com.jalrelia.model.AppConfig;

import java.util.HashMap;

final class LoginInfoLoader
    implements Runnable
{
    final BbsQQLogin loginActivity;

    LoginInfoLoader(BbsQQLogin activity)
    {
        loginActivity = activity;
    }

    public final void run()
    {
        BbsHttpClient httpClient = BbsHttpClient.getInstance();
        HashMap params = RequestParams.getInstance().configParams();
        AppConfig loginInfo = ResponseParser.parseUserInfo(httpClient.postFormWithCookies(params));
        Message message = new Message();
        message.what = 0;
        message.obj = loginInfo;
        loginActivity.handler.sendMessage(message);
    }
}
