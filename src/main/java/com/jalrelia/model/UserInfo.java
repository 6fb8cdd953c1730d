/*
 * A serializable user record: identity, contact, rank and activity strings, plus verified and
 * online flags. It shadows BaseItem's pages with its own field, and the constructor and overridden
 * accessors all use that field. getId never returns null.
 */
package com.jalrelia.model;

import java.io.Serializable;

public class UserInfo extends BaseItem implements Serializable {
	private String id;
	private String name;
	private String email;
	private String sign;
	private String level;
	private String group;
	/**
	 * BaseItem is not Serializable, so its count, page, size and tag are not written and are reset
	 * by its no-arg constructor on deserialization. Because this pages field belongs to UserInfo,
	 * it is serialized.
	 */
	private String pages;
	private String credit;
	private String posts;
	private String note;
	private String lastLogin;
	private String regDate;
	private String url;
	private String avatar;
	private boolean verified;
	private boolean online;
	
	public UserInfo() {
	}
	
	/**
	 * pages goes to UserInfo's own field, which backs getPages and setPages. lastLogin and regDate
	 * have no setters, so only this constructor fills them.
	 */
	public UserInfo(String id, String name, String url, String avatar, String email, String sign, String level, String group, String credit, String posts, boolean verified, String note, boolean online, String lastLogin, String registerDate, String pages) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.avatar = avatar;
		this.email = email;
		this.sign = sign;
		this.level = level;
		this.group = group;
		this.credit = credit;
		this.posts = posts;
		this.verified = verified;
		this.note = note;
		this.online = online;
		this.lastLogin = lastLogin;
		regDate = registerDate;
		this.pages = pages;
	}
	
	
	/**
	 * A null id is replaced with "0" in the field itself, so later reads also see "0". A later
	 * setId(null) is turned back into "0" on the next read.
	 */
	public final String getId() {
		if(id == null){
			id = "0";
		}
		
		return id;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setId(String value) {
		id = value;
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final void setName(String value) {
		name = value;
	}
	
	public final String getAvatar() {
		return avatar;
	}
	
	public final void setUrl(String value) {
		url = value;
	}
	
	public final String getSign() {
		return sign;
	}
	
	public final void setAvatar(String value) {
		avatar = value;
	}
	
	public final String getEmail() {
		return email;
	}
	
	public final void setEmail(String value) {
		email = value;
	}
	
	public final void setSign(String value) {
		sign = value;
	}
	
	public final String getLevel() {
		return level;
	}
	
	public final void setLevel(String value) {
		level = value;
	}
	
	public final String getGroup() {
		return group;
	}
	
	public final void setGroup(String value) {
		group = value;
	}
	
	public final String getCredit() {
		return credit;
	}
	
	public final void setCredit(String value) {
		credit = value;
	}
	
	public final String getPosts() {
		return posts;
	}
	
	public final void setPosts(String value) {
		posts = value;
	}
	
	public final String getNote() {
		return note;
	}
	
	public final void setNote(String value) {
		note = value;
	}
	
	public final String getLastLogin() {
		return lastLogin;
	}
	
	public final String getRegDate() {
		return regDate;
	}
	
	/**
	 * Redirects pages to UserInfo's own field, so BaseItem's pages field is never used by UserInfo;
	 * the constructor and this setter write the same field.
	 */
	@Override
	public final void setPages(String value) {
		pages = value;
	}
	
	@Override
	public final String getPages() {
		return pages;
	}
}
