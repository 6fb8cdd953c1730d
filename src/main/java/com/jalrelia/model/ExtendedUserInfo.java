/*
 * Extends UserInfo with a key, a value and a hint string. key has a setter, while value and hint
 * have both a getter and a setter.
 */
package com.jalrelia.model;

public final class ExtendedUserInfo extends UserInfo {
	private String key;
	private String value;
	private String hint;
	
	public String getValue() {
		return value;
	}
	
	public void setKey(String value) {
		this.key = value;
	}
	
	public String getHint() {
		return hint;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setHint(String value) {
		this.hint = value;
	}
}
