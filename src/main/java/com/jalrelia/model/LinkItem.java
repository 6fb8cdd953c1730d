/*
 * Adds a heading, a URL and a note to ValueHolder's key and value. Each of the three new fields
 * has a plain getter and setter.
 */
package com.jalrelia.model;

public final class LinkItem extends ValueHolder {
	private String heading;
	private String url;
	private String note;
	
	
	public String getHeading() {
		return heading;
	}
	
	public void setHeading(String value) {
		this.heading = value;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String value) {
		this.url = value;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String value) {
		this.note = value;
	}
}
