package com.jalrelia.cache;

import android.os.Looper;
import android.widget.Toast;

final class ToastThread extends Thread
{
  final CrashHandler owner;

  ToastThread(CrashHandler paramCrashHandler)
  {
    this.owner = paramCrashHandler;
  }

  @Override
  public final void run()
  {
    // Toast needs a Looper on this thread; loop() keeps the thread alive while it shows.
    Looper.prepare();
    Toast.makeText(this.owner.context, 2131099668, 1).show();
    Looper.loop();
  }
}
