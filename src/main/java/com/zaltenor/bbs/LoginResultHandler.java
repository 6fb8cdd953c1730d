/*
 * Applies a parsed login info object to the login activity; both the cookie-check thread and the
 * web view client send it as message 0. A uid other than "0" counts as logged in: the session goes
 * to preferences and the account store, and the activity finishes a second later. Otherwise the
 * connect login page is reloaded and the overlay is hidden after three seconds. The hint shown
 * depends on whether the server still returned a username.
 */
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
            AppConfig loginInfo = (AppConfig)message.obj;
            // A null info object falls through to the break, and the screen is left as it is.
            if(loginInfo != null)
            {
                // The code treats uid "0" as a session that is not logged in. getUid must not
                // return null here.
                if(!loginInfo.getUid().equals("0"))
                {
                    AppHelper.setLogined(loginActivity.getApplicationContext(), true);
                    loginActivity.application.getUserStore().setValue(loginInfo.getUid());
                    loginActivity.application.getUserStore().setKey(loginInfo.getUsername());
                    loginActivity.statusText.setText(R.string.login_ok);
                    AppHelper.setUsername(loginActivity.context, loginInfo.getUsername());
                    // The password is blanked, and the cookie captured by the web view is saved as
                    // the session instead.
                    AppHelper.setPassword(loginActivity.context, "");
                    AppHelper.setCookie(loginActivity.context, loginActivity.loginCookie);
                    DatabaseManager accountStore = new DatabaseManager(loginActivity.context);
                    // Accounts are keyed by username: an existing one is updated in place, and a
                    // new one is inserted with its uid. Both record the login time in seconds.
                    if(accountStore.hasAccount(loginInfo.getUsername()))
                    {
                        String now = AppHelper.currentTimeSeconds() + "";
                        accountStore.updateAccount(loginInfo.getUsername(), null, loginActivity.loginCookie, now, "1");
                    } else
                    {
                        String now = AppHelper.currentTimeSeconds() + "";
                        accountStore.insertAccount(loginInfo.getUid(), loginInfo.getUsername(), null, loginActivity.loginCookie, now);
                    }
                    // The one-second delay leaves the login-ok text on screen before finishTask
                    // returns the result and closes the activity.
                    loginActivity.handler.postDelayed(loginActivity.finishTask, 1000L);
                    break;
                }
                // A username without a valid uid gets hint 2, and no username at all gets hint 4.
                // Both reload the connect login page so the user can try again.
                if(loginInfo.getUsername() != null && !loginInfo.getUsername().equals(""))
                {
                    AppHelper.setLogined(loginActivity.application, false);
                    loginActivity.statusText.setText(R.string.login_hint_2);
                    loginActivity.webView.loadUrl("https://bbs.forum.example/connect.php?mod=login&op=init&referer=mobile_discuz%2Flogin.php&statfrom=login_simple");
                    loginActivity.handler.postDelayed(loginActivity.hideProgressTask, 3000L);
                    break;
                }
                AppHelper.setLogined(loginActivity.application, false);
                loginActivity.statusText.setText(R.string.login_hint_4);
                loginActivity.webView.loadUrl("https://bbs.forum.example/connect.php?mod=login&op=init&referer=mobile_discuz%2Flogin.php&statfrom=login_simple");
                loginActivity.handler.postDelayed(loginActivity.hideProgressTask, 3000L);
            }
            break;

        default:
            break;
        }
    }
}
