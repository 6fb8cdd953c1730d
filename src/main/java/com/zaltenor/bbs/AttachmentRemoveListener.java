package com.zaltenor.bbs;

import android.view.View;
import android.widget.FrameLayout;

final class AttachmentRemoveListener
    implements android.view.View.OnClickListener
{
    final BbsReplyPlate replyPlate;
    final FrameLayout layout;
    final String tag;

    AttachmentRemoveListener(BbsReplyPlate plate, FrameLayout layout1, String s)
    {
        replyPlate = plate;
        layout = layout1;
        tag = s;
    }

    public final void onClick(View view)
    {
        replyPlate.attachContainer.removeView(layout);
        replyPlate.imagePaths.remove(tag);
    }
}
