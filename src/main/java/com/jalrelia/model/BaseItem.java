package com.jalrelia.model;

/**
 * page starts at 1 and tag at an empty string. count starts at 0, and size and pages
 * start null.
 */
public class BaseItem {
	private int count;
	private int page = 1;
	private String size;
	private String tag = "";
	private String pages;
	
	public BaseItem() {
		
	}
	
	public final void setPage(int value) {
		this.page = value;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final int getPage() {
		return page;
	}

	/**
	 * UserInfo overrides both pages accessors to use its own field.
	 */
	public void setPages(String value) {
		this.pages = value;
	}
	
	public String getPages() {
		return pages;
	}

	public final void setSize(String size) {
		this.size = size;
	}

	public final int getCount() {
		return count;
	}
}
