package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.model.ExtendedUserInfo;

import java.util.ArrayList;

final class PostsHandler2 extends Handler
{
    final BbsPostsContent postsContent;

    PostsHandler2(BbsPostsContent activity)
    {
        super();
        postsContent = activity;
    }

    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 1:
            ArrayList arraylist = (ArrayList)message.obj;
            if (arraylist != null && arraylist.size() > 0)
            {
                postsContent.items.clear();
                ExtendedUserInfo extendeduserinfo = (ExtendedUserInfo)arraylist.get(0);
                postsContent.title = extendeduserinfo.getUrl();
                postsContent.views = extendeduserinfo.getSign();
                postsContent.replies = extendeduserinfo.getLevel();
                postsContent.mCurrentPage = extendeduserinfo.getPage();
                postsContent.loadState = extendeduserinfo.getCount();
                postsContent.sortType = Integer.parseInt(extendeduserinfo.getPages());
                postsContent.mPostInfo.setId(extendeduserinfo.getId());
                postsContent.mPostInfo.setName(extendeduserinfo.getName());
                postsContent.mPostInfo.setEmail(extendeduserinfo.getEmail());
                postsContent.mPostInfo.setAvatar(extendeduserinfo.getAvatar());
                postsContent.mPostInfo.setGroup(extendeduserinfo.getGroup());
                postsContent.mPostInfo.setUrl(extendeduserinfo.getUrl());
                StringBuffer buffer = new StringBuffer();
                int size = arraylist.size();
                for (int i = 1; i < size; i++)
                {
                    ExtendedUserInfo extendeduserinfo1 = (ExtendedUserInfo)arraylist.get(i);
                    postsContent.items.add(extendeduserinfo1);
                    String uid = extendeduserinfo1.getEmail();
                    String url = AppHelper.fillUidTemplate(postsContent.app.getSettingsStore().getAvatarTemplate(), uid);
                    String time = AppHelper.formatTime(extendeduserinfo1.getGroup());
                    buffer.append(BbsPostsContent.buildItemHtml(uid, url, extendeduserinfo1.getAvatar(), (new StringBuilder()).append(extendeduserinfo1.getHint()).append(" \u697C").toString(), time, extendeduserinfo1.getValue()));
                }

                Message message1 = new Message();
                message1.what = 5;
                message1.getData().putString("json", message.getData().getString("json"));
                message1.obj = buffer.toString();
                postsContent.handler.sendMessage(message1);
            }
            break;

        default:
            break;

        case 3:
            postsContent.KeyBoardCancle();
            postsContent.replyLayout.setVisibility(View.GONE);
            postsContent.replyEdit.setText("");
            int i = postsContent.sortType;
            // a full last page means the new reply starts the next page
            if (postsContent.loadState != 0 && postsContent.loadState % 10 == 0)
            {
                i++;
            }
            postsContent.getListsData(4, 1, RequestParams.getInstance().threadViewParams(postsContent.mPostInfo.getId(), postsContent.mPostInfo.getName(), postsContent.pageSize, (new StringBuilder()).append(i).append("").toString()));
            Toast.makeText(postsContent.getApplicationContext(), 2131099706, Toast.LENGTH_SHORT).show();
            break;

        case 4:
            postsContent.showDialog(0);
            break;

        case 5:
            String s = (String)message.obj;
            if (s != null)
            {
                String s1 = s.replace("#src_outsite#", "file:///android_asset/forbidden.png");
                String s2 = postsContent.buildHtml(s1);
                postsContent.contentHtml = s1;
                postsContent.webView.loadDataWithBaseURL("file:///android_asset/", s2, "text/html", "utf-8", null);
            }
            if (postsContent.mCurrentPage == 0)
            {
                postsContent.mCurrentPage = 1;
            }
            if (postsContent.sortType == 0)
            {
                postsContent.sortType = 1;
            }
            if (postsContent.mCurrentPage > postsContent.sortType)
            {
                postsContent.mCurrentPage = postsContent.sortType;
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
            if (postsContent.sortType == postsContent.mCurrentPage)
            {
                postsContent.nextPageView.setEnabled(false);
                postsContent.nextPageView.setClickable(false);
            } else
            {
                postsContent.nextPageView.setEnabled(true);
                postsContent.nextPageView.setClickable(true);
            }
            postsContent.pageSelectView.setText((new StringBuilder()).append(postsContent.mCurrentPage).append("/").append(postsContent.sortType).toString());
            break;

        case 400:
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
