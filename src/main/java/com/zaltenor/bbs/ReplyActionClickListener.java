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
        if (replyPlate.plateType == 0)
        {
            BbsReplyPlate.submitThread(replyPlate);
            return;
        }
        if (replyPlate.plateType == 1)
        {
            BbsReplyPlate.submitReply(replyPlate);
            return;
        } else
        {
            return;
        }
    }
}
