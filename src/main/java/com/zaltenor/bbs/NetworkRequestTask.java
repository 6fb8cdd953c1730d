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

        boolean flag;
        if (usePreload) {
            try {
                flag = activity.preloading(requestType,pageIndex,code,cache);
            } catch (Exception localException) {
                localException.printStackTrace();
                flag = true;
            }
        } else {
            flag = true;
        }
        if (flag) {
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
                String s5 = ErrorMessages.getInstance().getErrorMessage(activity.activity, result, null);
                activity.sendErrorMessage(requestType, pageIndex, result, s5);
            } else
            {
                HashMap hashmap1 = ResponseParser.parseResponse(result);
                String s2 = (String)hashmap1.get("error");
                String s3 = (String)hashmap1.get("emsg");
                if (s2 == null || !s2.equalsIgnoreCase("0"))
                {
                    String s4 = ErrorMessages.getInstance().getErrorMessage(activity.activity, s2, s3);
                    activity.sendErrorMessage(requestType, pageIndex, s2, s4);
                } else
                {
                    JSONObject jsonobject = (JSONObject)hashmap1.get("jobj");
                    if (jsonobject != null)
                    {
                        activity.doBackground(s2, requestType, pageIndex, jsonobject, result, cache);
                    }
                }
            }
        }
    }
}
