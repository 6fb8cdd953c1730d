/*
 * Click handler that closes the reply plate activity by calling finish, without setting any result
 * first.
 */
package com.zaltenor.bbs;

import android.view.View;

final class FinishClickListener
    implements android.view.View.OnClickListener
{
    final BbsReplyPlate replyPlate;

    FinishClickListener(BbsReplyPlate plate)
    {
        replyPlate = plate;
    }

    public final void onClick(View view)
    {
        replyPlate.finish();
    }
}
