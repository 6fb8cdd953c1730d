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
        BbsHttpClient httpclient = BbsHttpClient.getInstance();
        HashMap hashmap = RequestParams.getInstance().configParams();
        AppConfig appconfig = ResponseParser.parseUserInfo(httpclient.postFormWithCookies(hashmap));
        Message message = new Message();
        message.what = 0;
        message.obj = appconfig;
        loginActivity.handler.sendMessage(message);
    }
}
