package com.jalrelia.model;

import java.io.Serializable;

/**
 * BaseItem is not Serializable, so count, page, size, tag and pages are not written. On
 * deserialization, BaseItem's no-arg constructor resets them.
 */
public final class ThreadItem extends BaseItem implements Serializable{
	private String threadId;
	private String title;
	private String author;
	private String date;
	private String content;
	private String source;
	private String category;
	private String readTime;
	private boolean favorite;
	private boolean unread;
	
	
	public ThreadItem() {
		
	}
	
	/**
	 * The last argument goes to readTime, not to BaseItem's pages, so getPages does not return
	 * it.
	 */
	public ThreadItem(String id, String title, String author, String date, String content, String source, boolean favorite, String category, boolean unread, String readTime) {
		threadId = id;
		this.title = title;
		this.author = author;
		this.date = date;
		this.content = content;
		this.source = source;
		this.favorite = favorite;
		this.category = category;
		this.unread = unread;
		this.readTime = readTime;
	}
	
	public String getThreadId() {
		return threadId;
	}
	
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String value) {
		title = value;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String value) {
		author = value;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String value) {
		date = value;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String value) {
		content = value;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String value) {
		source = value;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String value) {
		category = value;
	}
}
