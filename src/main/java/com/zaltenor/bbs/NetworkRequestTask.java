/*
 * Runs one request for an AbsNetworkActivity and reports the outcome back through that activity.
 * First the activity may serve the request from preloaded data. The network is used only if
 * preloading returns true or throws, and the client call depends on the action. Transport failures
 * and non-zero server error codes both go to sendErrorMessage. A successful JSON body goes to
 * doBackground along with the target id from the params.
 */
package com.zaltenor.bbs;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalrelia.cache.BbsHttpClient;
import com.jalrelia.cache.ErrorMessages;
import com.jalrelia.cache.ResponseParser;

final class NetworkRequestTask
    implements Runnable
{
    final AbsNetworkActivity activity;
    private HashMap params;
    private boolean usePreload;
    private int action;
    private int request;
    private int page;

    public NetworkRequestTask(AbsNetworkActivity callback, int action, boolean usePreload, int request, HashMap params, int page)
    {
        activity = callback;
        this.usePreload = true;
        this.action = action;
        this.request = request;
        this.params = params;
        this.usePreload = usePreload;
        this.page = page;
    }

    public final void run()
    {
        String targetId = "", result;
        // targetId stays "" when params is null, and becomes null when params has no "ob" entry.
        if(params != null)
            targetId = (String)params.get("ob");

        boolean needNetwork;
        if (usePreload) {
            try {
                // A false return means the activity already handled the request from preloaded
                // data, and nothing is fetched.
                needNetwork = activity.preloading(action,request,page,targetId);
            } catch (Exception e) {
                e.printStackTrace();
                // A failing preload falls back to the network, so an exception there does not
                // block loading.
                needNetwork = true;
            }
        } else {
            needNetwork = true;
        }
        if (needNetwork) {
            // Every network fetch except the home action sends empty message 0 to the parent
            // handler before the request.
            if (action != activity.ACTION_HOME)
                activity.parentHandler.sendEmptyMessage(0);

            // Skins use their own request, replies go out as a multipart form, and all other
            // actions post form data with cookies.
            if (action == activity.ACTION_SKINS) {
                result = BbsHttpClient.getInstance().requestSkinList();
            } else if(action == activity.ACTION_REPLY){
                result = BbsHttpClient.getInstance().postMultipartForm(params);
            }else {
                result = BbsHttpClient.getInstance().postFormWithCookies(params);
            }

            // A null, empty or "NWE"-prefixed body counts as a transport failure. The raw body is
            // passed as the error code, for example "" becomes getErrorMessage(activity, "",
            // null).
            if (result == null || result.equals("") || result.startsWith("NWE", 0))
            {
                String errorMessage = ErrorMessages.getInstance().getErrorMessage(activity.activity, result, null);
                activity.sendErrorMessage(action, request, result, errorMessage);
            } else
            {
                HashMap response = ResponseParser.parseResponse(result);
                String errorCode = (String)response.get("error");
                String serverMessage = (String)response.get("emsg");
                // Only an "error" field equal to "0", in any case, is a success. A missing field
                // is treated as an error, and a null errorCode is passed on.
                if (errorCode == null || !errorCode.equalsIgnoreCase("0"))
                {
                    String errorMessage = ErrorMessages.getInstance().getErrorMessage(activity.activity, errorCode, serverMessage);
                    activity.sendErrorMessage(action, request, errorCode, errorMessage);
                } else
                {
                    JSONObject jsonObject = (JSONObject)response.get("jobj");
                    // A success with no parsed "jobj" is dropped without any callback to the
                    // activity.
                    if (jsonObject != null)
                    {
                        activity.doBackground(errorCode, action, request, jsonObject, result, targetId);
                    }
                }
            }
        }
    }
}
