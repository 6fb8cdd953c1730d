package com.jalrelia.cache;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;
import com.zaltenor.bbs.UpdateService;

final class UpdateClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final BbsApplication mbbs;

    UpdateClickListener(Context context, BbsApplication mbbs) {
        this.context = context;
        this.mbbs = mbbs;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Intent hit = new Intent(context, UpdateService.class);
        String url = mbbs.getSettingsStore().getDownloadUrl();
        if (url != null && !url.equals("")) {
            hit.putExtra("app_name", context.getResources().getString(R.string.app_name));
            hit.putExtra("down_url", url);
            context.startService(hit);
        }

    }
}
