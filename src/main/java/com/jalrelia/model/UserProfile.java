/*
 * Holds a user's id, name, email, avatar URL, signature, summary, category, URL and an enabled
 * flag, on top of BaseItem's paging fields. Every field starts null or false, and the constructor
 * does no setup.
 */
package com.jalrelia.model;

public final class UserProfile extends BaseItem {
	private String id;
	private String name;
	private String email;
	private String avatarUrl;
	private String signature;
	private String summary;
	private String category;
	private String url;
	private boolean enabled;
	
	
	public UserProfile() {
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getSignature() {
		return signature;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	public boolean isEnabled() {
		return enabled;
	}
}
