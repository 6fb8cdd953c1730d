/*
 * Runs the thread-view screen's UI steps on the main thread, chosen by message.what, reading and
 * writing BbsPostsContent's fields directly. A post list (1) updates the screen's page counters
 * and thread info, renders the replies to HTML and passes that on as message 5. Message 5 loads
 * the HTML into the WebView and sets the page buttons and the current/total label. A successful
 * reply (3) closes the reply box and reloads the last page; 4 shows the login dialog, 10 opens the
 * reply box with the keyboard, and a lost network shows a toast.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.model.ExtendedUserInfo;

import java.util.ArrayList;

final class PostsContentHandler extends Handler
{
    final BbsPostsContent postsContent;

    PostsContentHandler(BbsPostsContent activity)
    {
        super();
        postsContent = activity;
    }

    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 1:
            // Element 0 is the thread header and the rest are replies; a null or empty list leaves
            // the screen as it is and sends no message 5.
            ArrayList posts = (ArrayList)message.obj;
            if (posts != null && posts.size() > 0)
            {
                postsContent.items.clear();
                ExtendedUserInfo thread = (ExtendedUserInfo)posts.get(0);
                postsContent.title = thread.getUrl();
                postsContent.views = thread.getSign();
                postsContent.replies = thread.getLevel();
                postsContent.mCurrentPage = thread.getPage();
                postsContent.totalPosts = thread.getCount();
                // A non-numeric page count throws NumberFormatException here, after items has been
                // cleared and the fields above have been overwritten.
                postsContent.totalPages = Integer.parseInt(thread.getPages());
                // mPostInfo keeps the thread id and name, which message 3 later reuses to request
                // the thread again.
                postsContent.mPostInfo.setId(thread.getId());
                postsContent.mPostInfo.setName(thread.getName());
                postsContent.mPostInfo.setEmail(thread.getEmail());
                postsContent.mPostInfo.setAvatar(thread.getAvatar());
                postsContent.mPostInfo.setGroup(thread.getGroup());
                postsContent.mPostInfo.setUrl(thread.getUrl());
                StringBuffer buffer = new StringBuffer();
                int size = posts.size();
                // Starts at 1 to skip the header. Each reply is added to items and appended to one
                // HTML string, labelled with getHint followed by a fixed suffix and with its time
                // formatted from getGroup.
                for (int i = 1; i < size; i++)
                {
                    ExtendedUserInfo post = (ExtendedUserInfo)posts.get(i);
                    postsContent.items.add(post);
                    String uid = post.getEmail();
                    String avatarUrl = AppHelper.fillUidTemplate(postsContent.app.getSettingsStore().getAvatarTemplate(), uid);
                    String time = AppHelper.formatTime(post.getGroup());
                    buffer.append(BbsPostsContent.buildItemHtml(uid, avatarUrl, post.getAvatar(), (new StringBuilder()).append(post.getHint()).append(" \u697C").toString(), time, post.getValue()));
                }

                Message pageMessage = new Message();
                pageMessage.what = 5;
                // The json text of the incoming message travels along in the data bundle of
                // message 5.
                pageMessage.getData().putString("json", message.getData().getString("json"));
                pageMessage.obj = buffer.toString();
                postsContent.handler.sendMessage(pageMessage);
            }
            break;

        default:
            break;

        case 3:
            postsContent.KeyBoardCancle();
            postsContent.replyLayout.setVisibility(View.GONE);
            postsContent.replyEdit.setText("");
            // Example: totalPages 2 with totalPosts 20 requests page 3, totalPosts 23 requests
            // page 2, and totalPosts 0 stays on page 2.
            int page = postsContent.totalPages;
            // a full last page means the new reply starts the next page
            if (postsContent.totalPosts != 0 && postsContent.totalPosts % 10 == 0)
            {
                page++;
            }
            postsContent.getListsData(postsContent.ACTION_POST_CONTENT, 1, RequestParams.getInstance().threadViewParams(postsContent.mPostInfo.getId(), postsContent.mPostInfo.getName(), postsContent.sortAction, (new StringBuilder()).append(page).append("").toString()));
            Toast.makeText(postsContent.getApplicationContext(), R.string.success_reply, Toast.LENGTH_SHORT).show();
            break;

        case 4:
            postsContent.showDialog(postsContent.DIALOG_ID_LOGIN);
            break;

        case 5:
            String lists = (String)message.obj;
            if (lists != null)
            {
                String contentHtml = lists.replace("#src_outsite#", "file:///android_asset/forbidden.png");
                String html = postsContent.buildHtml(contentHtml);
                postsContent.contentHtml = contentHtml;
                postsContent.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            }
            // Zeros are raised to 1 and the current page is capped at the total. So current 0 of
            // total 0 shows 1/1 with both buttons disabled, and current 5 of 3 shows 3/3.
            if (postsContent.mCurrentPage == 0)
            {
                postsContent.mCurrentPage = 1;
            }
            if (postsContent.totalPages == 0)
            {
                postsContent.totalPages = 1;
            }
            if (postsContent.mCurrentPage > postsContent.totalPages)
            {
                postsContent.mCurrentPage = postsContent.totalPages;
            }
            if (postsContent.mCurrentPage == 1)
            {
                postsContent.prevPageView.setEnabled(false);
                postsContent.prevPageView.setClickable(false);
            } else
            {
                postsContent.prevPageView.setEnabled(true);
                postsContent.prevPageView.setClickable(true);
            }
            if (postsContent.totalPages == postsContent.mCurrentPage)
            {
                postsContent.nextPageView.setEnabled(false);
                postsContent.nextPageView.setClickable(false);
            } else
            {
                postsContent.nextPageView.setEnabled(true);
                postsContent.nextPageView.setClickable(true);
            }
            postsContent.pageSelectView.setText((new StringBuilder()).append(postsContent.mCurrentPage).append("/").append(postsContent.totalPages).toString());
            break;

        case AbsNetworkActivity.NETWORK_DISCONNET:
            Toast.makeText(postsContent.getApplicationContext(), R.string.login_error, Toast.LENGTH_SHORT).show();
            break;

        case 10:
            postsContent.replyLayout.setVisibility(View.VISIBLE);
            postsContent.replyEdit.setFocusable(true);
            postsContent.replyEdit.setFocusableInTouchMode(true);
            postsContent.replyEdit.requestFocus();
            AppHelper.toggleKeyboard(postsContent.replyEdit);
            break;
        }
    }
}
