/*
 * Dialog button handler that only cancels the dialog it belongs to. The posts bridge uses it as
 * the negative button of the header chat prompt.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;

final class DialogCancelListener
    implements android.content.DialogInterface.OnClickListener
{
    final PostsJsBridge jsBridge;

    DialogCancelListener(PostsJsBridge bridge)
    {
        jsBridge = bridge;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
