package com.jalrelia.cache;

import android.os.Message;

import java.util.HashMap;

final class LoginTask implements Runnable {
    final LoginManager owner;
    private HashMap params;
    private int state;
    private final int actionInit = 0;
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
                Message pmsg = new Message();
                pmsg.getData().putInt("action", state);
                pmsg.what = msgProgress;
                owner.handler.sendMessage(pmsg);

                BbsHttpClient.getInstance().postFormWithCookies(RequestParams.getInstance().loginParams("20", null, null));

                String[] msg = owner.requestLogin(params);
                Message imsg = new Message();
                imsg.getData().putString("code", msg[0]);
                imsg.getData().putString("emsg", msg[1]);
                imsg.getData().putInt("action", state);
                imsg.what = msgResult;
                owner.handler.sendMessage(imsg);

                break;
            }
        }
    }
}
