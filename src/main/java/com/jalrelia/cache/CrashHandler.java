/*
 * Installs itself as the process-wide default uncaught-exception handler, appends a crash report
 * to a log file, then passes the exception to the handler that was in place before. init must be
 * called first, because it records the previous handler, the Context used for package info and the
 * toast, and the log file. On a crash, a ToastThread shows a message while the report is written:
 * a timestamp, the package version code and name, and the stack trace with its causes.
 */
package com.jalrelia.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  private static CrashHandler instance;
  private Thread.UncaughtExceptionHandler defaultHandler;
  Context context;
  private File logFile;

  private CrashHandler()
  {
  }

  public static CrashHandler getInstance()
  {
    if (instance == null)
      instance = new CrashHandler();
    return instance;
  }

  /**
   * Appends version lines only when the package lookup succeeds, then the throwable's stack trace,
   * then each cause's trace in turn via getCause, and finally a separator line.
   */
  private StringBuffer buildReport(Throwable throwable)
  {
    StringBuffer report = new StringBuffer();
    try
    {
      PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
      if (packageInfo != null)
      {
        report.append("\ufffd\u6c7e\ufffd\u0163\ufffd" + packageInfo.versionCode + "\n");
        report.append("\ufffd\u6c7e\ufffd\ufffd" + packageInfo.versionName + "\n");
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    throwable.printStackTrace(printWriter);
    for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause())
      cause.printStackTrace(printWriter);
    printWriter.close();
    return report.append(stringWriter.toString()).append("\n\n===========================================\n\n");
  }

  public final void init(Context context, File logFile)
  {
    // Saves the existing default before replacing it, so uncaughtException can still hand the
    // crash on.
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
    this.context = context;
    this.logFile = logFile;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    // Uses a fixed error.log path when init was given no file.
    if (this.logFile == null)
      this.logFile = new File("mnt/sdcard/error.log");
    if (throwable != null)
    {
      // The toast runs on its own thread with its own Looper, because this handler executes on the
      // crashing thread.
      new ToastThread(this).start();
      StringBuffer header = new StringBuffer().append("\n================================================\n");
      Date date = new Date();
      StringBuffer report = header.append("\u02b1\ufffd\u48fa" + new SimpleDateFormat("MM-dd HH:mm").format(date)
          + "\n").append(buildReport(throwable));
      try
      {
        FileWriter writer = new FileWriter(this.logFile, true);
        writer.write(report.toString());
        writer.flush();
        writer.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // Runs whether or not the report was written, so the previous handler decides how the process
    // ends.
    this.defaultHandler.uncaughtException(thread, throwable);
  }
}
