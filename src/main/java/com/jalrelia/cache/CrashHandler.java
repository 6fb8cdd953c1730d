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

/**
 * Process-wide handler: appends a crash report to a log file, shows a toast, then passes the crash
 * on to the handler that was installed before init.
 */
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
   * Report layout: version code and name when available, then the stack trace, then each cause in
   * turn with its own full trace, then a separator line.
   */
  private StringBuffer buildReport(Throwable paramThrowable)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    try
    {
      PackageInfo localPackageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
      if (localPackageInfo != null)
      {
        localStringBuffer.append("\ufffd\u6c7e\ufffd\u0163\ufffd" + localPackageInfo.versionCode + "\n");
        localStringBuffer.append("\ufffd\u6c7e\ufffd\ufffd" + localPackageInfo.versionName + "\n");
      }
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      // A missing package only drops the version lines; the stack trace is still written.
      localNameNotFoundException.printStackTrace();
    }
    StringWriter localStringWriter = new StringWriter();
    PrintWriter localPrintWriter = new PrintWriter(localStringWriter);
    paramThrowable.printStackTrace(localPrintWriter);
    for (Throwable localThrowable = paramThrowable.getCause(); localThrowable != null; localThrowable = localThrowable.getCause())
      localThrowable.printStackTrace(localPrintWriter);
    localPrintWriter.close();
    return localStringBuffer.append(localStringWriter.toString()).append("\n\n===========================================\n\n");
  }

  public final void init(Context paramContext, File paramFile)
  {
    // The previous handler is kept so the crash still reaches it after logging. init must run
    // before any crash, because uncaughtException always calls it.
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
    this.context = paramContext;
    this.logFile = paramFile;
  }

  @Override
  public final void uncaughtException(Thread paramThread, Throwable paramThrowable)
  {
    // Falls back to a fixed path when init was given no file.
    if (this.logFile == null)
      this.logFile = new File("mnt/sdcard/error.log");
    if (paramThrowable != null)
    {
      // The toast runs on its own thread with a Looper while this thread writes the log.
      new ToastThread(this).start();
      StringBuffer localStringBuffer1 = new StringBuffer().append("\n================================================\n");
      Date localDate = new Date();
      // The timestamp has no year, e.g. 03-14 09:05.
      StringBuffer localStringBuffer2 = localStringBuffer1.append("\u02b1\ufffd\u48fa" + new SimpleDateFormat("MM-dd HH:mm").format(localDate)
          + "\n").append(buildReport(paramThrowable));
      try
      {
        // Opened in append mode, so earlier reports stay in the file.
        FileWriter localFileWriter = new FileWriter(this.logFile, true);
        localFileWriter.write(localStringBuffer2.toString());
        localFileWriter.flush();
        localFileWriter.close();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    this.defaultHandler.uncaughtException(paramThread, paramThrowable);
  }
}
