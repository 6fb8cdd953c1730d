/*
 * Base for key and value items: adds a key and a value string to BaseItem. The accessors are
 * final, so subclasses cannot change them.
 */
package com.jalrelia.model;

public class ValueHolder extends BaseItem {
	private String value;
	private String key;
	
	public ValueHolder() {
	}

	public final String getKey() {
		return key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}
}
