/*
 * Receives the messages LoginTask posts from a pool thread and handles them on the looper of the
 * thread that built LoginManager. A progress message (what 3) forwards the action to the listener.
 * A result message (what 4) with code "0" first stores the username, cookie and password in
 * preferences, inserts or updates the account row and marks the user logged in, and only then
 * reports the code and message to the listener.
 */
package com.jalrelia.cache;

import android.os.Handler;
import android.os.Message;

import com.zaltenor.bbs.BbsApplication;

final class LoginHandler extends Handler {

    final LoginManager owner;

    LoginHandler(LoginManager loginManager) {
        owner = loginManager;
    }

    /**
     * The listener must be set through setListener before login, or both cases throw
     * NullPointerException.
     */
    public final void handleMessage(Message message) {
        int action = message.getData().getInt("action");
        switch (message.what) {
            case 3: {
                owner.listener.onAction(action);
                break;
            }
            case 4: {
                String code = message.getData().getString("code");
                String msg = message.getData().getString("emsg");
                if ("0".equalsIgnoreCase(code)) {
                    AppHelper.setUsername(owner.context, owner.username);
                    AppHelper.setCookie(owner.context, BbsApplication.cookie);
                    AppHelper.setPassword(owner.context, owner.password);
                    if (owner.userDatabase.hasAccount(owner.username)) {
                        // The timestamp is Unix seconds as a string; the insert path takes the uid
                        // from the user store that requestLogin filled in just before.
                        owner.userDatabase.updateAccount(owner.username, owner.password, BbsApplication.cookie, AppHelper.currentTimeSeconds() + "", "1");
                    } else {
                        owner.userDatabase.insertAccount(owner.app.getUserStore().getValue(), owner.username, owner.password, BbsApplication.cookie, AppHelper.currentTimeSeconds() + "");
                    }
                    AppHelper.setLogined(owner.context, true);
                }
                owner.listener.onResult(code, msg);
                break;
            }
        }
    }
}
