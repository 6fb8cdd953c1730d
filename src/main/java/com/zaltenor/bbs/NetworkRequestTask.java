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
    private int requestType;
    private int pageIndex;
    private int code;

    public NetworkRequestTask(AbsNetworkActivity callback, int type, boolean wantCookies, int page, HashMap params, int code)
    {
        activity = callback;
        usePreload = true;
        requestType = type;
        pageIndex = page;
        this.params = params;
        usePreload = wantCookies;
        this.code = code;
    }

    public final void run()
    {
        String cache = "", result;
        if(params != null)
            cache = (String)params.get("ob");

        boolean needNetwork;
        if (usePreload) {
            try {
                needNetwork = activity.preloading(requestType,pageIndex,code,cache);
            } catch (Exception e) {
                e.printStackTrace();
                needNetwork = true;
            }
        } else {
            needNetwork = true;
        }
        if (needNetwork) {
            if (requestType != 1)
                activity.parentHandler.sendEmptyMessage(0);

            if (requestType == 12) {
                result = BbsHttpClient.getInstance().requestSkinList();
            } else if(requestType == 9){
                result = BbsHttpClient.getInstance().postMultipartForm(params);
            }else {
                result = BbsHttpClient.getInstance().postFormWithCookies(params);
            }

            if (result == null || result.equals("") || result.startsWith("NWE", 0))
            {
                String errorMessage = ErrorMessages.getInstance().getErrorMessage(activity.activity, result, null);
                activity.sendErrorMessage(requestType, pageIndex, result, errorMessage);
            } else
            {
                HashMap response = ResponseParser.parseResponse(result);
                String errorCode = (String)response.get("error");
                String serverMessage = (String)response.get("emsg");
                if (errorCode == null || !errorCode.equalsIgnoreCase("0"))
                {
                    String errorMessage = ErrorMessages.getInstance().getErrorMessage(activity.activity, errorCode, serverMessage);
                    activity.sendErrorMessage(requestType, pageIndex, errorCode, errorMessage);
                } else
                {
                    JSONObject jsonObject = (JSONObject)response.get("jobj");
                    if (jsonObject != null)
                    {
                        activity.doBackground(errorCode, requestType, pageIndex, jsonObject, result, cache);
                    }
                }
            }
        }
    }
}
