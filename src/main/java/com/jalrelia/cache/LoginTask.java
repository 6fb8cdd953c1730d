/*
 * Does the login's network work on a pool thread and reports to LoginManager's handler. With state
 * fixed at actionInit, run posts a progress message, sends a request built from loginParams("20",
 * null, null) and ignores its response, then calls requestLogin with the prepared parameters and
 * posts the code and message as a result message. Each message carries the action value in its
 * data bundle.
 */
package com.jalrelia.cache;

import android.os.Message;

import java.util.HashMap;

final class LoginTask implements Runnable {
    final LoginManager owner;
    private HashMap params;
    private int state;
    private final int actionInit = 0;
    /**
     * These what codes must match the cases in LoginHandler.handleMessage.
     */
    private final int msgProgress = 3;
    private final int msgResult = 4;//返回结果

    public LoginTask(LoginManager loginManager, HashMap params) {
        this.owner = loginManager;
        this.state = actionInit;
        this.params = params;
    }

    public final void run() {
        switch (state) {
            case actionInit: {
                // getData creates the bundle on first access, so the put calls below need no
                // setData.
                Message progressMsg = new Message();
                progressMsg.getData().putInt("action", state);
                progressMsg.what = msgProgress;
                owner.handler.sendMessage(progressMsg);

                // Runs synchronously, so it completes before the login post below starts.
                BbsHttpClient.getInstance().postFormWithCookies(RequestParams.getInstance().loginParams("20", null, null));

                String[] codeMsg = owner.requestLogin(params);
                Message resultMsg = new Message();
                resultMsg.getData().putString("code", codeMsg[0]);
                resultMsg.getData().putString("emsg", codeMsg[1]);
                resultMsg.getData().putInt("action", state);
                resultMsg.what = msgResult;
                owner.handler.sendMessage(resultMsg);

                break;
            }
        }
    }
}
