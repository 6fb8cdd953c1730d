/*
 * Handles the update prompt's positive button by starting UpdateService with the app name and the
 * download URL from the application's settings store. The URL is read again at click time; when it
 * is null or empty nothing starts, and the dialog still closes.
 */
package com.jalrelia.cache;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;
import com.zaltenor.bbs.UpdateService;

final class UpdateClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final BbsApplication app;

    UpdateClickListener(Context context, BbsApplication app) {
        this.context = context;
        this.app = app;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, UpdateService.class);
        String url = app.getSettingsStore().getDownloadUrl();
        if (url != null && !url.equals("")) {
            intent.putExtra("app_name", context.getResources().getString(R.string.app_name));
            intent.putExtra("down_url", url);
            context.startService(intent);
        }

    }
}
