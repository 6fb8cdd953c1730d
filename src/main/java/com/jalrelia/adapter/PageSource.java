package com.jalrelia.adapter;

/**
 * Reports a page count, the current page index and a title for each index.
 */
public abstract interface PageSource {
  public abstract int getSize();

  public abstract int getCurrentIndex();

  public abstract String getPageTitle(int index);
}
