package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.model.UserInfo;

public final class PostsJsBridge
{
    final BbsPostsContent postsContent;

    public PostsJsBridge(BbsPostsContent activity)
    {
        postsContent = activity;
    }

    @JavascriptInterface
    public final void onNoticeClose()
    {
        AppHelper.setAdvClosed(postsContent.activity, true);
        if (postsContent.contentHtml != null && !postsContent.contentHtml.equals(""))
        {
            String s = postsContent.buildHtml(postsContent.contentHtml);
            postsContent.webView.loadDataWithBaseURL("file:///android_asset/", s, "text/html", "utf-8", null);
        }
    }

    @JavascriptInterface
    public final void onImgClick(String s)
    {
        if (s != null && s.startsWith("http://"))
        {
            Intent intent = new Intent(postsContent, ImageWatcher.class);
            intent.putExtra("url", s);
            postsContent.startActivity(intent);
        }
    }

    @JavascriptInterface
    public final void onNoticeView(String s)
    {
        if (s != null && !s.equals(""))
        {
            Intent intent = new Intent(postsContent, BbsPostsContent.class);
            UserInfo userinfo = new UserInfo();
            userinfo.setName(s);
            intent.putExtra("info", userinfo);
            postsContent.startActivity(intent);
        }
    }

    public final void onReplyFloor()
    {
    }

    @JavascriptInterface
    public final void onHeaderClick(String s, String s1)
    {
        String s2 = s1.replace(":", "").trim();
        String s3 = postsContent.getResources().getString(R.string.lct_dialog_1);
        String s4 = postsContent.getResources().getString(R.string.lct_dialog_2);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(postsContent);
        builder.setMessage((new StringBuilder()).append(s3).append(s2).append(s4).toString());
        builder.setPositiveButton(R.string.sure, new HeaderChatClickListener(this, s, s2));
        builder.setNegativeButton(R.string.cancel, new DialogCancelListener(this));
        AlertDialog alertdialog = builder.create();
        alertdialog.show();
    }
}
