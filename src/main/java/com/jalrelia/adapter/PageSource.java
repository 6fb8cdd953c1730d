package com.jalrelia.adapter;

/**
 * Reports a page count, the widest title's length in characters and a title for each index.
 */
public abstract interface PageSource {
  public abstract int getSize();

  public abstract int getMaximumLength();

  public abstract String getPageTitle(int index);
}
