/*
 * Cancels the dialog it is attached to; used as the update prompt's negative button.
 */
package com.jalrelia.cache;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {


    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
