/*
 * Handles the outcome of a submission from the reply plate. Message 0 shows a success toast and
 * finishes the plate with result code 100 and a "success" extra of 1. Message -1 only shows a
 * failure toast and leaves the plate open. Other codes are ignored.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ReplyResultHandler extends Handler
{
    final BbsReplyPlate replyPlate;

    ReplyResultHandler(BbsReplyPlate plate)
    {
        super();
        replyPlate = plate;
    }

    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 0:
            Toast.makeText(replyPlate.getApplicationContext(), R.string.posts_submit_ok, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("success", 1);
            replyPlate.setResult(100, intent);
            replyPlate.finish();
            break;

        case -1: 
            Toast.makeText(replyPlate.getApplicationContext(), R.string.failar_send, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
