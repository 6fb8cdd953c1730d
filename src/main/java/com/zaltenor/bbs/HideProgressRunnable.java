/*
 * Delayed task the login flow posts to hide its loading overlay after it reloads the login page.
 */
package com.zaltenor.bbs;

import android.view.View;

final class HideProgressRunnable
    implements Runnable
{
    final BbsQQLogin loginActivity;

    HideProgressRunnable(BbsQQLogin activity)
    {
        loginActivity = activity;
    }

    public final void run()
    {
        loginActivity.loadingLayout.setVisibility(View.GONE);
    }
}
