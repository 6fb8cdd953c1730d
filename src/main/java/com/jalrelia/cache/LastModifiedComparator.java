/*
 * Orders Files by ascending modification time, oldest first, for trimCache's eviction; equal times
 * compare as 0.
 */
package com.jalrelia.cache;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator
  implements Comparator
{
  final CacheManager cacheManager;

  LastModifiedComparator(CacheManager cacheManager)
  {
    this.cacheManager = cacheManager;
  }

  @Override
  public final int compare(Object o1, Object o2)
  {
    File file1 = (File)o1;
    File file2 = (File)o2;
    if (file1.lastModified() > file2.lastModified())
      return 1;
    if (file1.lastModified() == file2.lastModified())
      return 0;
    return -1;
  }
}
