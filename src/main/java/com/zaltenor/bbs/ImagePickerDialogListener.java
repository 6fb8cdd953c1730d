/*
 * Handles the choice in the reply plate's add-image dialog. Item 1 starts the camera and has it
 * write into a new file the plate creates. Any other item opens a picker for openable image
 * content. The request codes differ: 1 for the camera and 0 for the picker, so the plate's result
 * handling can tell the two results apart.
 */
package com.zaltenor.bbs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

final class ImagePickerDialogListener
    implements android.content.DialogInterface.OnClickListener
{
    final BbsReplyPlate replyPlate;

    ImagePickerDialogListener(BbsReplyPlate replyPlate)
    {
        this.replyPlate = replyPlate;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        if (which == 1)
        {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            try
            {
                File file = BbsReplyPlate.createImageFile(replyPlate);
                // The camera app writes the full image to this file URI instead of returning it in
                // the result intent.
                intent.putExtra("output", Uri.fromFile(file));
                replyPlate.startActivityForResult(intent, 1);
            }
            catch (IOException e)
            {
                // If no file can be created, the camera is not started and the user sees an error
                // toast.
                e.printStackTrace();
                Toast.makeText(replyPlate, R.string.image_add_error, Toast.LENGTH_SHORT).show();
                return;
            }
        } else
        {
            Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
            pickIntent.addCategory("android.intent.category.OPENABLE");
            pickIntent.setType("image/*");
            replyPlate.startActivityForResult(pickIntent, 0);
            return;
        }
    }
}
