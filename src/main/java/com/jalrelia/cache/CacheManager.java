/*
 * Keeps the app's files under one root directory on external storage, split into subfolders for
 * cached images, skins, fonts, splash images, logs and downloads, each created on demand. The
 * static cacheDir and cacheSize are shared state. The first getInstance call moves cacheDir from
 * its static default to the storage path plus the app name, then sums the caches folder into
 * cacheSize, so static helpers called before that resolve under the default. cacheImage,
 * clearCache and trimCache adjust cacheSize as they write or delete. trimCache evicts the oldest
 * files first, and loadBitmap refreshes a file's modification time on each read.
 */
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

public final class CacheManager
{
  /**
   * Running byte total of the top-level files in the caches folder, held as an int; cacheImage
   * measures it against a 10485760-byte (10 MiB) limit.
   */
  public static int cacheSize;
  /**
   * Lazily created singleton; see getInstance.
   */
  public static CacheManager cacheManager;
  /**
   * Root of every subfolder below; holds the static default until the constructor replaces it.
   */
  public static String cacheDir;

  static
  {
    cacheDir = "/mnt/sdcard/temp";
  }

  private CacheManager()
  {
    cacheDir = Environment.getExternalStorageDirectory().getPath() + "/" + BbsApplication.appName;
    // mkdirs on this path creates cacheDir along with it, and makes .nomedia a directory.
    File noMedia=new File(cacheDir + "/.nomedia");
    if(!noMedia.exists())
        noMedia.mkdirs();
    // Runs after cacheDir is reassigned, so it measures the caches folder under the new root.
    cacheSize = calculateCacheSize();
  }

  /**
   * The first call runs the constructor, which changes cacheDir for all static methods.
   */
  public static CacheManager getInstance()
  {
    if (cacheManager == null)
      cacheManager = new CacheManager();
    return cacheManager;
  }

  public static File getCacheFile(String fileName)
  {
    // A null or empty name returns the caches directory itself; see resolveFile.
    return resolveFile(cacheDir + "/caches", fileName);
  }

  public static File getSkinFile(String fileName)
  {
    return resolveFile(cacheDir + "/skins", fileName);
  }

  /**
   * Unlike the other getters, this returns null for a null or empty name, or when no such font
   * file exists.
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

  public static File getLogFile(String fileName)
  {
    return resolveFile(cacheDir + "/logs", fileName);
  }

  public static File getDownloadFile(String fileName)
  {
    return resolveFile(cacheDir + "/downloads", fileName);
  }

  /**
   * Scans the skins folder for files whose names contain ".als" and unpacks each one into a folder
   * named after the part before its last dot. It then parses that folder's config.xml into a
   * ForumItem, whose description holds the archive path and which is made visible when its folder
   * name equals the selected skin. Any exception for one archive is printed and that archive is
   * skipped. The method returns null, not an empty list, when no skin loads.
   */
  public static ArrayList loadSkins(Context context)
  {
    ArrayList result = null;
    ArrayList skins = new ArrayList();
    String selectedSkin = AppHelper.getSkins(context);
    File skinDir = getSkinFile(null);
    File[] files = skinDir.listFiles();
    if ((files != null) && (files.length != 0))
    {
      int len = files.length;
      for (int i = 0; i < len; i++)
      {
        File archive = files[i];
        if ((!archive.isFile()) || (!archive.getName().contains(".als")))
          continue;
        try
        {
          String fileName = archive.getName();
          // For example, "blue.v2.als" yields the folder name "blue.v2".
          int dot = fileName.lastIndexOf(".");
          fileName = fileName.substring(0, dot);
          String path = skinDir.getPath() + "/" + fileName;
          File skinFolder = new File(path);
          // Unpack the skin archive on first use; if unpacking fails, only the folder is created and the skin is skipped
          if ((!skinFolder.exists())
              && (new ZipExtractor(2048).unzip(archive.getPath(), getSkinFile(null).getPath() + "/" + fileName) == -1))
          {
            skinFolder.mkdirs();
          }
          else
          {
            // Reached when the folder already existed or unzip returned anything other than -1.
            FileInputStream in = new FileInputStream(new File(skinFolder.getPath(), "config.xml"));
            ForumItem skin = ConfigXmlParser.parseConfig(in);
            in.close();
            if (skin != null)
            {
              skin.setIcon(loadDrawable(context, skinFolder.getPath(), "preview", R.drawable.replys));
              skin.setDescription(archive.getPath());
              if (selectedSkin.equals(skinFolder.getName()))
                skin.setVisible(true);
              skins.add(skin);
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if (!skins.isEmpty())
        result = skins;
    }
    return result;
  }

  /**
   * Sums only the direct children of the caches folder, casting the running total to int after
   * each addition.
   */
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

  /**
   * Creates the directory on every call where it is missing; a null or "" fileName returns the
   * directory instead of a child file.
   */
  private static File resolveFile(String filePath, String fileName)
  {
    File dir = new File(filePath);
    if (!dir.exists())
      dir.mkdirs();
    return (fileName == null) || (fileName.equals("")) ? dir : new File(filePath + File.separator + fileName);
  }

  /**
   * Appends to the named log file, writing a separator line that carries the current time in
   * seconds formatted by AppHelper; an IOException is printed and the log is dropped.
   */
  public static void writeLog(String log, String logFile)
  {
    File file = getLogFile(logFile);
    try
    {
      FileWriter writer = new FileWriter(file, true);
      String timeStr=AppHelper.formatTime(AppHelper.currentTimeSeconds()+"" );
      writer.write("\n==========" + timeStr + "============\n\n\n" + log);
      writer.flush();
      writer.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Depth-first: children are deleted before their directory, because File.delete fails on a
   * directory that is not empty.
   */
  public final void deleteRecursive(File file)
  {
    if (!file.exists())
      return;
    if (file.isFile())
    {
      file.delete();
    }
    else if (file.isDirectory())
    {
      File[] children = file.listFiles();
      if (children != null)
      {
        int i = 0;
        int len = children.length;
        while (i < len)
          deleteRecursive(children[(i++)]);
      }
    }
    file.delete();
  }

  /**
   * Subtracts each file's length before deleting it, so cacheSize stays in step; only direct
   * children are removed, and delete results are not checked.
   */
  public static void clearCache()
  {
    File[] files = new File(cacheDir + "/caches").listFiles();
    if (files != null)
    {
      int len = files.length;
      for (int i = 0; i < len; i++)
      {
        cacheSize = (int)(cacheSize - files[i].length());
        files[i].delete();
      }
    }
  }

  // Deletes the oldest 40% (plus one) of the cached files.
  private void trimCache()
  {
    File[] files = new File(cacheDir + "/caches").listFiles();
    if (files != null)
    {
      // Example: 10 files give (int)(4.0 + 1.0) = 5 deletions; 3 files give (int)2.2 = 2.
      int count = (int)(0.4D * files.length + 1.0D);
      // Sorts ascending by modification time, so the loop removes the oldest files.
      Arrays.sort(files, new LastModifiedComparator(this));
      for (int i = 0; i < count; i++)
      {
        cacheSize = (int)(cacheSize - files[i].length());
        files[i].delete();
      }
    }
  }

  /**
   * Does nothing if the file already exists. When cacheSize has reached the 10 MiB limit, it trims
   * before writing; otherwise it trims only when the file's current length exceeds the free space
   * on external storage. The bitmap is written as a PNG at quality 100, and errors are printed,
   * not thrown.
   */
  public final void cacheImage(String fileName, Bitmap bitmap)
  {
    int room = 10485760 - cacheSize;
    File file = getCacheFile(fileName);
    if (file.exists())
      return;
    // This is room > 0; for example, a cacheSize of exactly 10485760 gives room 0 and goes
    // straight to trimCache.
    if ((room >= 0) && (room != 0))
    {
      long length = file.length();
      String path = Environment.getExternalStorageDirectory().getPath();
      int available;
      if (path == null)
      {
        available = 0;
      }
      else
      {
        StatFs statFs = new StatFs(path);
        double availableBlocks = statFs.getAvailableBlocks();
        // Example: a block size of 4096 with 1000 free blocks gives 4,096,000 bytes; the
        // double-to-int cast caps larger volumes at Integer.MAX_VALUE.
        available = (int)(statFs.getBlockSize() * availableBlocks);
      }
      if (length > available)
        trimCache();
    }
    else
    {
      trimCache();
    }
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.flush();
      out.flush();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    // Runs after the stream is closed, even when writing failed, and adds whatever length the file
    // has by then.
    cacheSize = (int)(cacheSize + file.length());
  }

  /**
   * Touches the file's modification time before reading, so trimCache treats recently read images
   * as newest. It reads the whole file into memory and decodes it. The result is null when reading
   * fails, when BitmapFactory cannot decode the bytes, or when closing the streams throws.
   */
  public static Bitmap loadBitmap(File cacheFile)
  {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    InputStream in = null;
    Bitmap bitmap = null;
    try
    {
      cacheFile.setLastModified(System.currentTimeMillis());
      in = new FileInputStream(cacheFile);
      while (true)
      {
        int count = in.read(buffer);
        if (count == -1)
          break;
        byteArrayOutputStream.write(buffer, 0, count);
      }
      bitmap = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0,
          byteArrayOutputStream.toByteArray().length);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
        byteArrayOutputStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return null;
      }
    }
    return bitmap;
  }

  /**
   * Appends the name of each entry in the fonts folder to the caller's list without clearing it
   * first, creating the folder if it is missing.
   */
  public static void listFonts(ArrayList fonts)
  {
    String fontPath = cacheDir + "/fonts";
    File fontDir = new File(fontPath);
    if (!fontDir.exists())
      fontDir.mkdirs();
    File[] files = new File(fontPath).listFiles();
    if (files != null)
    {
      int len = files.length;
      if (len > 0)
      {
        for (int i = 0; i < len; i++)
          fonts.add(files[i].getName());
      }
    }
  }

  /**
   * Writes a PNG into the downImages folder unless a file with that name already exists; these
   * files are neither counted in cacheSize nor trimmed.
   */
  public static void saveDownloadImage(String fileName, Bitmap bitmap)
  {
    String dirPath = cacheDir + "/downImages";
    File dir=new File(dirPath);
    if(!dir.exists())
        dir.mkdirs();
    File file = new File(dirPath, fileName);
    if (file.exists())
      return;
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.flush();
      out.flush();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Unlike saveDownloadImage, this replaces any existing file with the same splash name.
   */
  public static void saveSplash(Bitmap bitmap, String splashName)
  {
    File file = getSplashFile(splashName);
    if (file.exists())
      file.delete();
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.flush();
      out.flush();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Loads dir/name.png as a drawable and rescales its density. It falls back to the defaultIconId
   * resource when the file is missing or cannot be decoded; FileNotFoundException is an
   * IOException, so it is caught here.
   */
  public static Drawable loadDrawable(Context context, String dir, String name, int defaultIconId)
  {
    BitmapDrawable loaded=null;
    BitmapDrawable drawable;
    try
    {
      drawable = null;
      FileInputStream in = new FileInputStream(new File(dir + "/" + name + ".png"));
      drawable = (BitmapDrawable)BitmapDrawable.createFromStream(in, null);
      loaded = drawable;
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      // Example: a densityDpi of 240 gives 240*240/320 = 180, 320 stays 320, and 480 gives 720.
      int targetDensity = metrics.densityDpi * metrics.densityDpi / 320;
      if (drawable != null)
        drawable.setTargetDensity(targetDensity);
      in.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      drawable = loaded;
    }
    if (drawable == null)
      return context.getResources().getDrawable(defaultIconId);
    return drawable;
  }
}
