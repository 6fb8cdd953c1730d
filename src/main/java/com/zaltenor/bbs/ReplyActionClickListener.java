/*
 * Send-button handler that submits a new thread or a reply, depending on the plate's type. Any
 * other type does nothing.
 */
package com.zaltenor.bbs;

import android.view.View;

final class ReplyActionClickListener
    implements android.view.View.OnClickListener
{
    final BbsReplyPlate replyPlate;

    ReplyActionClickListener(BbsReplyPlate plate)
    {
        replyPlate = plate;
    }

    public final void onClick(View view)
    {
        if (replyPlate.plateType == replyPlate.TYPE_CATEGORY)
        {
            BbsReplyPlate.submitThread(replyPlate);
            return;
        }
        if (replyPlate.plateType == replyPlate.TYPE_REPLY)
        {
            BbsReplyPlate.submitReply(replyPlate);
            return;
        } else
        {
            return;
        }
    }
}
