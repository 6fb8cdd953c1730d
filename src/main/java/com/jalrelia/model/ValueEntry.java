/*
 * Adds a label and a data string to the key and value inherited from ValueHolder.
 */
package com.jalrelia.model;

public final class ValueEntry extends ValueHolder {
	private String label;
	private String data;
	
	
	public String getData() {
		return data;
	}
	
	public void setLabel(String value) {
		this.label = value;
	}
	
	public void setData(String value) {
		this.data = value;
	}
}
