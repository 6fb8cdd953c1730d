/*
 * Click handler for an attachment's remove control. It takes the attachment's frame out of the
 * reply plate's container and drops the matching entry from the plate's image paths, using the tag
 * it was built with.
 */
package com.zaltenor.bbs;

import android.view.View;
import android.widget.FrameLayout;

final class AttachmentRemoveListener
    implements android.view.View.OnClickListener
{
    final BbsReplyPlate replyPlate;
    final FrameLayout layout;
    final String tag;

    AttachmentRemoveListener(BbsReplyPlate replyPlate, FrameLayout layout, String tag)
    {
        this.replyPlate = replyPlate;
        this.layout = layout;
        this.tag = tag;
    }

    public final void onClick(View view)
    {
        replyPlate.attachContainer.removeView(layout);
        replyPlate.imagePaths.remove(tag);
    }
}
