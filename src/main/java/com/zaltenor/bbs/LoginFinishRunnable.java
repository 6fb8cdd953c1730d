/*
 * Delayed task run after a successful login that returns RESULT_LOGIN to the caller and closes the
 * login activity.
 */
package com.zaltenor.bbs;

final class LoginFinishRunnable
    implements Runnable
{
    final BbsQQLogin loginActivity;

    LoginFinishRunnable(BbsQQLogin activity)
    {
        loginActivity = activity;
    }

    public final void run()
    {
        loginActivity.setResult(AbsNetworkActivity.RESULT_LOGIN);
        loginActivity.finish();
    }
}
