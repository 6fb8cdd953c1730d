/*
 * Positive-button handler for the prompt the posts bridge shows when a poster's header is tapped,
 * offering a private chat with that user. A logged-in user who taps their own header gets a toast.
 * Any other logged-in user is taken to the chat activity with the target's id and name. A guest
 * gets a toast and the login dialog instead.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;

final class HeaderChatClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final PostsJsBridge jsBridge;
    final String userId;
    final String userName;

    HeaderChatClickListener(PostsJsBridge bridge, String uid, String name)
    {
        jsBridge = bridge;
        userId = uid;
        userName = name;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        if (AppHelper.isLogined(jsBridge.postsContent.getApplicationContext()))
        {
            // The user store's value holds the logged-in uid, which the login handler sets, so a
            // case-insensitive match means the user picked themselves.
            if (jsBridge.postsContent.app.getUserStore().getValue().equalsIgnoreCase(userId))
            {
                Toast.makeText(jsBridge.postsContent.getApplicationContext(), R.string.chat_alert2, Toast.LENGTH_SHORT).show();
            } else
            {
                Intent intent = new Intent(jsBridge.postsContent, BbsChat.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", userId);
                bundle.putString("un", userName);
                // The chat screen receives the target as the "uid" and "un" extras in one bundle.
                intent.putExtras(bundle);
                jsBridge.postsContent.startActivity(intent);
            }
        } else
        {
            // Not being logged in both explains why with a toast and opens the login dialog, so
            // the user can sign in and tap again.
            Toast.makeText(jsBridge.postsContent.getApplicationContext(), R.string.chat_alert, Toast.LENGTH_SHORT).show();
            jsBridge.postsContent.showDialog(jsBridge.postsContent.DIALOG_ID_LOGIN);
        }
    }
}
