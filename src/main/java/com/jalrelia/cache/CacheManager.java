package com.jalrelia.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;
import com.jalrelia.model.ForumItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Singleton over files under cacheDir. cacheSize tracks the bytes in the caches folder and is
 * adjusted on every add, trim and clear.
 */
public final class CacheManager
{
  public static int cacheSize;
  public static CacheManager cacheManager;
  public static String cacheDir;

  static
  {
    // This is the default root until the constructor replaces it with the external storage path
    // plus the app name.
    cacheDir = "/mnt/sdcard/temp";
  }

  private CacheManager()
  {
    String str = Environment.getExternalStorageDirectory().getPath() + "/" + BbsApplication.appName;
    cacheDir = str;
    // mkdirs also creates cacheDir itself; the .nomedia entry is made as a directory.
    File localFile=new File(cacheDir + "/.nomedia");
    if(!localFile.exists())
        localFile.mkdirs();
    // The size is measured once, from files already on disk.
    int i = calculateCacheSize();
    cacheSize = i;
  }

  public static CacheManager getInstance()
  {
    if (cacheManager == null)
      cacheManager = new CacheManager();
    return cacheManager;
  }

  public static File getCacheFile(String paramString)
  {
    return resolveFile(cacheDir + "/caches", paramString);
  }

  public static File getSkinFile(String paramString)
  {
    return resolveFile(cacheDir + "/skins", paramString);
  }

  /**
   * Unlike the other getters, this returns null when the name is empty or the font file does not
   * exist.
   */
  public static File getFontFile(String fontName)
  {
    File file = null;
    if ((fontName != null) && (!fontName.equals("")))
    {
      file = resolveFile(cacheDir + "/fonts", fontName);
      if ((file == null) || (!file.exists()))
        file = null;
    }
    return file;
  }

  public static File getSplashFile(String fileName)
  {
    return resolveFile(cacheDir + "/splash", fileName);
  }

  public static File getLogFile(String paramString)
  {
    return resolveFile(cacheDir + "/logs", paramString);
  }

  public static File getDownloadFile(String paramString)
  {
    return resolveFile(cacheDir + "/downloads", paramString);
  }

  /**
   * Scans skins for .als archives and unpacks each into a folder with the same base name. Returns
   * null, not an empty list, when no skin loads.
   */
  public static ArrayList loadSkins(Context paramContext)
  {
    ArrayList result = null;
    ArrayList localArrayList = new ArrayList();
    String str = AppHelper.getSkins(paramContext);
    new ConfigXmlParser();
    File localFile1 = getSkinFile(null);
    File[] arrayOfFile = localFile1.listFiles();
    if ((arrayOfFile != null) && (arrayOfFile.length != 0))
    {
      int i = arrayOfFile.length;
      for (int j = 0; j < i; j++)
      {
        File localFile2 = arrayOfFile[j];
        // Any name containing ".als" counts, not only names ending in it.
        if ((!localFile2.isFile()) || (!localFile2.getName().contains(".als")))
          continue;
        try
        {
          String fileName = localFile2.getName();
          // Only the last extension is dropped: "blue.als" unpacks to "blue".
          int k = fileName.lastIndexOf(".");
          fileName = fileName.substring(0, k);
          String path = localFile1.getPath() + "/" + fileName;
          File localFile3 = new File(path);
          // Unpack the skin archive on first use; if unpacking fails, only the folder is created and the skin is skipped
          if ((!localFile3.exists())
              && (new ZipExtractor(2048).unzip(localFile2.getPath(), getSkinFile(null).getPath() + "/" + fileName) == -1))
          {
            localFile3.mkdirs();
          }
          else
          {
            FileInputStream localFileInputStream = new FileInputStream(new File(localFile3.getPath(), "config.xml"));
            ForumItem localForumItem = ConfigXmlParser.parseConfig(localFileInputStream);
            localFileInputStream.close();
            if (localForumItem != null)
            {
              Drawable localDrawable = loadDrawable(paramContext, localFile3.getPath(), "preview", R.drawable.replys);
              localForumItem.setIcon(localDrawable);
              // The archive path is kept in the description field.
              localForumItem.setDescription(localFile2.getPath());
              // Marks the skin whose folder name matches the stored selection.
              if (str.equals(localFile3.getName()))
                localForumItem.setVisible(true);
              localArrayList.add(localForumItem);
            }
          }
        }
        catch (Exception localException)
        {
          // A broken skin is logged and skipped; the rest still load.
          localException.printStackTrace();
        }
      }
      if (!localArrayList.isEmpty())
        result = localArrayList;
    }
    return result;
  }

  private static int calculateCacheSize()
  {
    int cacheSize = 0;
    File[] cacheFiles = getCacheFile(null).listFiles();
    if (cacheFiles != null)
    {
      int i = 0;
      int len = cacheFiles.length;
      while (i < len)
        cacheSize = (int)(cacheSize + cacheFiles[(i++)].length());
    }
    return cacheSize;
  }

  private static File resolveFile(String filePath, String fileName)
  {
    File localFile = new File(filePath);
    if (!localFile.exists())
      localFile.mkdirs();
    // A null or empty name yields the folder itself. The folder is created on demand.
    return (fileName == null) || (fileName.equals("")) ? localFile : new File(filePath + File.separator + fileName);
  }

  public static void writeLog(String log, String logFile)
  {
    File localFile = getLogFile(logFile);
    try
    {
      FileWriter localFileWriter = new FileWriter(localFile, true);
      String timeStr=AppHelper.formatTime(AppHelper.currentTimeSeconds()+"" );
      // Each entry is appended under a time header, so the log file grows across calls.
      localFileWriter.write("\n==========" + timeStr + "============\n\n\n" + log);
      localFileWriter.flush();
      localFileWriter.close();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  public final void deleteRecursive(File paramFile)
  {
    if (!paramFile.exists())
      return;
    if (paramFile.isFile())
    {
      paramFile.delete();
    }
    else if (paramFile.isDirectory())
    {
      // Children go first because a directory is deleted only once it is empty.
      File[] arrayOfFile = paramFile.listFiles();
      if (arrayOfFile != null)
      {
        int i = 0;
        int j = arrayOfFile.length;
        while (i < j)
          deleteRecursive(arrayOfFile[(i++)]);
      }
    }
    paramFile.delete();
  }

  public static void clearCache()
  {
    File[] arrayOfFile = new File(cacheDir + "/caches").listFiles();
    if (arrayOfFile != null)
    {
      int len = arrayOfFile.length;
      for (int i = 0; i < len; i++)
      {
        // Each file's length is subtracted before deleting it, since length reads 0 afterwards.
        cacheSize = (int)(cacheSize - arrayOfFile[i].length());
        arrayOfFile[i].delete();
      }
    }
  }

  // Deletes the oldest 40% (plus one) of the cached files.
  private void trimCache()
  {
    File[] arrayOfFile = new File(cacheDir + "/caches").listFiles();
    if (arrayOfFile != null)
    {
      // With 10 files, 0.4*10+1 = 5 are deleted. With 1 file, 1 is deleted.
      int i = (int)(0.4D * arrayOfFile.length + 1.0D);
      // Sorted oldest first, so the front of the array is what gets deleted.
      Arrays.sort(arrayOfFile, new LastModifiedComparator(this));
      for (int j = 0; j < i; j++)
      {
        cacheSize = (int)(cacheSize - arrayOfFile[j].length());
        arrayOfFile[j].delete();
      }
    }
  }

  public final void cacheImage(String fileName, Bitmap bitmap)
  {
    // 10485760 = 10*1024*1024, a 10 MiB budget. When it is reached or exceeded, the cache is
    // trimmed before writing.
    int i = 10485760 - cacheSize;
    File localFile1 = getCacheFile(fileName);
    // An existing entry is never overwritten.
    if (localFile1.exists())
      return;
    if ((i >= 0) && (i != 0))
    {
      long l = localFile1.length();
      String path = Environment.getExternalStorageDirectory().getPath();
      int j;
      if (path == null)
      {
        j = 0;
      }
      else
      {
        StatFs localStatFs = new StatFs(path);
        double d = localStatFs.getAvailableBlocks();
        j = (int)(localStatFs.getBlockSize() * d);
      }
      if (l > j)
        trimCache();
    }
    else
    {
      trimCache();
    }
    FileOutputStream localFileOutputStream = null;
    try
    {
      localFileOutputStream = new FileOutputStream(localFile1);
      // PNG ignores the quality value; the output is lossless.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream);
      localFileOutputStream.flush();
      localFileOutputStream.flush();
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    finally
    {
      if (localFileOutputStream != null)
      {
        try
        {
          localFileOutputStream.close();
        }
        catch (IOException localIOException2)
        {
          localIOException2.printStackTrace();
        }
      }
    }
    // The size is added after close, so the recorded length includes all written bytes.
    cacheSize = (int)(cacheSize + localFile1.length());
  }

  public static Bitmap loadBitmap(File cacheFile)
  {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    byte[] arrayOfByte = new byte[4096];
    InputStream obj = null;
    Bitmap bitmap = null;
    try
    {
      // Touching the file marks it as recently used, so trimCache deletes it later than untouched
      // entries.
      cacheFile.setLastModified(System.currentTimeMillis());
      obj = new FileInputStream(cacheFile);
      while (true)
      {
        int i = obj.read(arrayOfByte);
        if (i == -1)
          break;
        byteArrayOutputStream.write(arrayOfByte, 0, i);
      }
      // Undecodable data yields a null bitmap.
      bitmap = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0,
          byteArrayOutputStream.toByteArray().length);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    finally
    {
      try
      {
        if (obj != null)
          obj.close();
        byteArrayOutputStream.close();
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
        // A failure while closing discards the decoded bitmap.
        return null;
      }
    }
    return bitmap;
  }

  public static void listFonts(ArrayList fonts)
  {
    String str = cacheDir + "/fonts";
    File fontDir = new File(str);
    if (!fontDir.exists())
      fontDir.mkdirs();
    File[] arrayOfFile = new File(str).listFiles();
    if (arrayOfFile != null)
    {
      int len = arrayOfFile.length;
      if (len > 0)
      {
        // Adds file names, not paths, to the caller's list.
        for (int i = 0; i < len; i++)
          fonts.add(arrayOfFile[i].getName());
      }
    }
  }

  public static void saveDownloadImage(String paramString, Bitmap paramBitmap)
  {
    String str = cacheDir + "/downImages";
    File downLoadFile=new File(str);
    if(!downLoadFile.exists())
        downLoadFile.mkdirs();
    File localFile = new File(str, paramString);
    // An existing file with the same name is kept, whereas saveSplash replaces it.
    if (localFile.exists())
      return;
    FileOutputStream localFileOutputStream1 = null;
    try
    {
      localFileOutputStream1 = new FileOutputStream(localFile);
      paramBitmap.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream1);
      localFileOutputStream1.flush();
      localFileOutputStream1.flush();
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    finally
    {
      if (localFileOutputStream1 != null)
      {
        try
        {
          localFileOutputStream1.close();
        }
        catch (IOException localIOException2)
        {
          localIOException2.printStackTrace();
        }
      }
    }
  }

  public static void saveSplash(Bitmap bitmap, String splashName)
  {
    File localFile = getSplashFile(splashName);
    // The old splash is removed first so the new image replaces it.
    if (localFile.exists())
      localFile.delete();
    FileOutputStream localFileOutputStream1 = null;
    try
    {
      localFileOutputStream1 = new FileOutputStream(localFile);
      Bitmap.CompressFormat localCompressFormat = Bitmap.CompressFormat.PNG;
      int quality = 100;
      bitmap.compress(localCompressFormat, quality, localFileOutputStream1);
      localFileOutputStream1.flush();
      localFileOutputStream1.flush();
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    finally
    {
      if (localFileOutputStream1 != null)
      {
        try
        {
          localFileOutputStream1.close();
        }
        catch (IOException localIOException2)
        {
          localIOException2.printStackTrace();
        }
      }
    }
  }

  /**
   * Loads dir/name.png. Falls back to the resource defaultIconId when the file is missing or
   * unreadable.
   */
  public static Drawable loadDrawable(Context paramContext, String paramString1, String paramString2, int defaultIconId)
  {
    BitmapDrawable localObject=null;
    BitmapDrawable localBitmapDrawable;
    try
    {
      localBitmapDrawable = null;
      String str = paramString1 + "/" + paramString2 + ".png";
      FileInputStream localFileInputStream = new FileInputStream(new File(str));
      localBitmapDrawable = (BitmapDrawable)BitmapDrawable.createFromStream(localFileInputStream, null);
      localObject = localBitmapDrawable;
      DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
      int i = localDisplayMetrics.densityDpi;
      // Target density is densityDpi squared over 320: 240 gives 180, and 320 stays 320.
      int j = localDisplayMetrics.densityDpi * i;
      int k = j / 320;
      if (localBitmapDrawable != null)
        localBitmapDrawable.setTargetDensity(k);
      localFileInputStream.close();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      // A missing file throws FileNotFoundException, which lands here and leads to the fallback
      // icon.
      localBitmapDrawable = localObject;
    }
    if (localBitmapDrawable == null)
      return paramContext.getResources().getDrawable(defaultIconId);
    return localBitmapDrawable;
  }
}
