/*
 * Object exposed to the posts web view's JavaScript. Page script uses it to close the notice, open
 * the image viewer, open a linked thread or start the chat prompt for a poster. Every method works
 * on the owning posts activity, using its cached html, its web view and its startActivity.
 */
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
        // With no cached html, only the closed flag is stored. Otherwise the page is rebuilt and
        // reloaded with the asset folder as base URL, so relative asset references resolve.
        if (postsContent.contentHtml != null && !postsContent.contentHtml.equals(""))
        {
            String html = postsContent.buildHtml(postsContent.contentHtml);
            postsContent.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        }
    }

    @JavascriptInterface
    public final void onImgClick(String url)
    {
        if (url != null && url.startsWith("http://"))
        {
            Intent intent = new Intent(postsContent, ImageWatcher.class);
            intent.putExtra("url", url);
            postsContent.startActivity(intent);
        }
    }

    @JavascriptInterface
    public final void onNoticeView(String tid)
    {
        if (tid != null && !tid.equals(""))
        {
            Intent intent = new Intent(postsContent, BbsPostsContent.class);
            // The thread id is carried in the name field of the UserInfo extra.
            UserInfo info = new UserInfo();
            info.setName(tid);
            intent.putExtra("info", info);
            postsContent.startActivity(intent);
        }
    }

    public final void onReplyFloor()
    {
    }

    @JavascriptInterface
    public final void onHeaderClick(String uid, String userName)
    {
        // Colons are stripped from the shown name, so "user1:" becomes "user1". userName must not
        // be null.
        String name = userName.replace(":", "").trim();
        String prefix = postsContent.getResources().getString(R.string.lct_dialog_1);
        String suffix = postsContent.getResources().getString(R.string.lct_dialog_2);
        AlertDialog.Builder builder = new AlertDialog.Builder(postsContent);
        builder.setMessage((new StringBuilder()).append(prefix).append(name).append(suffix).toString());
        // The cleaned name, not the raw one, is what the chat screen receives.
        builder.setPositiveButton(R.string.sure, new HeaderChatClickListener(this, uid, name));
        builder.setNegativeButton(R.string.cancel, new DialogCancelListener(this));
        builder.create().show();
    }
}
