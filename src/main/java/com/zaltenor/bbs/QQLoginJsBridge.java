/*
 * Receives the login page's config JSON and stores it on the activity, where the web view client
 * parses it.
 */
package com.zaltenor.bbs;

public final class QQLoginJsBridge
{
    final BbsQQLogin loginActivity;

    public QQLoginJsBridge(BbsQQLogin activity)
    {
        loginActivity = activity;
    }

    public final void getCfgData(String configJson)
    {
        loginActivity.configJson = configJson;
    }
}
