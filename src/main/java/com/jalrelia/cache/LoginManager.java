/*
 * Runs a login off the calling thread and reports back through a listener. login keeps the
 * credentials, builds the request parameters and queues a LoginTask on ThreadPool; on the pool
 * thread the task calls requestLogin, which posts the form and, when the error field is "0",
 * writes the returned uid and name into the application's user store. The task then posts progress
 * and result messages to handler, whose LoginHandler persists the account on success before
 * calling the listener. LoginHandler reads username and password from this object when the result
 * arrives, not from the message, which is why these fields are package-visible.
 */
package com.jalrelia.cache;

import android.content.Context;
import android.os.Handler;

import com.zaltenor.bbs.BbsApplication;
import com.jalrelia.db.DatabaseManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginManager {


    private final int actionInit = 0;
    LoginResultListener listener;
    Handler handler;
    DatabaseManager userDatabase;
    Context context;
    String username, password;
    BbsApplication app;
    private final int msgProgress = 3;
    private final int msgResult = 4;//返回结果
    private final int msgError = 5;

    /**
     * Must run on a thread with a Looper, because the handler binds to the constructing thread's
     * looper; the application context must be a BbsApplication.
     */
    public LoginManager(Context context) {

        handler = new LoginHandler(this);
        this.context = context;

        userDatabase = new DatabaseManager(context);
        app = (BbsApplication) context.getApplicationContext();
    }


    /**
     * Only the first listener is kept; later calls are ignored.
     */
    public final void setListener(LoginResultListener listener) {
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public final void login(String username, String password) {
        this.username = username;
        this.password = password;
        HashMap params = RequestParams.getInstance().loginParams("10", username, password);
        ThreadPool.execute(new LoginTask(this, params));
    }

    /**
     * Runs on the pool thread and returns {code, message}: {"0", ""} on success; the server's
     * error and msg otherwise, with "JS100" when the error field is absent; "JS101" and null when
     * the body is not valid JSON or a success lacks a data object; and the raw response with null
     * when it is null or starts with "NWE".
     */
    public final String[] requestLogin(HashMap params) {
        String[] codeMsg = new String[2];
        String response = BbsHttpClient.getInstance().postFormAndStoreCookies(params);

        if (response != null && !response.startsWith("NWE")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.optString("error", "JS100");
                String msg = jsonObject.optString("msg", "");
                if (code.equalsIgnoreCase("0")) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    String uid = dataJson.optString("uid");
                    String un = dataJson.optString("un");

                    // On success uid becomes the user store's value and un its key; LoginHandler
                    // later reads that value when inserting a new account.
                    app.getUserStore().setValue(uid);
                    app.getUserStore().setKey(un);

                    codeMsg[0] = "0";
                    codeMsg[1] = "";
                } else {
                    codeMsg[0] = code;
                    codeMsg[1] = msg;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                codeMsg[0] = "JS101";
                codeMsg[1] = null;
            }
        } else {
            codeMsg[0] = response;
            codeMsg[1] = null;
        }

        return codeMsg;
    }
}
