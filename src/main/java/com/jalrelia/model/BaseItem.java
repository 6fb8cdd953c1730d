package com.jalrelia.model;

/**
 * sortOrder starts at 1 and tag at an empty string. count starts at 0, and remark and caption
 * start null.
 */
public class BaseItem {
	private int count;
	private int sortOrder = 1;
	private String remark;
	private String tag = "";
	private String caption;
	
	public BaseItem() {
		
	}
	
	public final void setSortOrder(int value) {
		this.sortOrder = value;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final int getSortOrder() {
		return sortOrder;
	}

	/**
	 * UserInfo overrides both caption accessors to use its own field.
	 */
	public void setCaption(String value) {
		this.caption = value;
	}
	
	public String getCaption() {
		return caption;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final int getCount() {
		return count;
	}
}
