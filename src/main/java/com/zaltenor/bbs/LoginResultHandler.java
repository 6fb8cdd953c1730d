package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.model.AppConfig;

final class LoginResultHandler extends Handler
{
    final BbsQQLogin loginActivity;

    LoginResultHandler(BbsQQLogin activity)
    {
        super();
        loginActivity = activity;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what) {
        case 0:
            AppConfig appconfig = (AppConfig)message.obj;
            if(appconfig != null)
            {
                if(!appconfig.getUid().equals("0"))
                {
                    AppHelper.setLogined(loginActivity.getApplicationContext(), true);
                    loginActivity.application.getUserStore().setValue(appconfig.getUid());
                    loginActivity.application.getUserStore().setKey(appconfig.getUsername());
                    loginActivity.statusText.setText(R.string.login_ok);
                    AppHelper.setUsername(loginActivity.context, appconfig.getUsername());
                    AppHelper.setPassword(loginActivity.context, "");
                    AppHelper.setCookie(loginActivity.context, loginActivity.lastUrl);
                    DatabaseManager databasemanager = new DatabaseManager(loginActivity.context);
                    if(databasemanager.hasAccount(appconfig.getUsername()))
                    {
                        String s1 = AppHelper.currentTimeSeconds() + "";
                        databasemanager.updateAccount(appconfig.getUsername(), null, loginActivity.lastUrl, s1, "1");
                    } else
                    {
                        String s2 = AppHelper.currentTimeSeconds() + "";
                        databasemanager.insertAccount(appconfig.getUid(), appconfig.getUsername(), null, loginActivity.lastUrl, s2);
                    }
                    loginActivity.handler.postDelayed(loginActivity.finishTask, 1000L);
                    break;
                }
                if(appconfig.getUsername() != null && !appconfig.getUsername().equals(""))
                {
                    AppHelper.setLogined(loginActivity.application, false);
                    loginActivity.statusText.setText(R.string.login_hint_2);
                    loginActivity.webView.loadUrl("https://bbs.forum.example/connect.php?mod=login&op=init&referer=mobile_discuz%2Flogin.php&statfrom=login_simple");
                    loginActivity.handler.postDelayed(loginActivity.reloadTask, 3000L);
                    break;
                }
                AppHelper.setLogined(loginActivity.application, false);
                loginActivity.statusText.setText(R.string.login_hint_4);
                loginActivity.webView.loadUrl("https://bbs.forum.example/connect.php?mod=login&op=init&referer=mobile_discuz%2Flogin.php&statfrom=login_simple");
                loginActivity.handler.postDelayed(loginActivity.reloadTask, 3000L);
            }
            break;

        default:
            break;
        }
    }
}
