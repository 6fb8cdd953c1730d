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
        loginActivity.setResult(1000);
        loginActivity.finish();
    }
}
