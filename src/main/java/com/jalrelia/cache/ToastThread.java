/*
 * Shows the exit toast for CrashHandler from a fresh thread, which prepares the Looper that Toast
 * needs and then loops so the toast can appear.
 */
package com.jalrelia.cache;

import android.os.Looper;
import android.widget.Toast;

import com.zaltenor.bbs.R;

final class ToastThread extends Thread
{
  final CrashHandler owner;

  ToastThread(CrashHandler crashHandler)
  {
    this.owner = crashHandler;
  }

  @Override
  public final void run()
  {
    Looper.prepare();
    Toast.makeText(this.owner.context, R.string.e_exit, Toast.LENGTH_LONG).show();
    Looper.loop();
  }
}
