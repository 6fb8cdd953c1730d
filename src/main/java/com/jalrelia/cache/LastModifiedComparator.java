package com.jalrelia.cache;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files oldest first by last-modified time, so trimCache deletes the least recently written
 * or read files.
 */
final class LastModifiedComparator
  implements Comparator
{
  final CacheManager cacheManager;

  LastModifiedComparator(CacheManager paramCacheManager)
  {
    this.cacheManager = paramCacheManager;
  }

  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    File localObject = (File)paramObject1;
    File localFile = (File)paramObject2;
    if (localObject.lastModified() > localFile.lastModified())
      return 1;
    if (localObject.lastModified() == localFile.lastModified())
      return 0;
    return -1;
  }
}
