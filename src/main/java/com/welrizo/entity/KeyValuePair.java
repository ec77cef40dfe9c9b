/*
 * Pairs a long key with a String value through plain getters and setters; nothing checks either
 * value.
 */
package com.welrizo.entity;

public class KeyValuePair {
	private long longKey;
	private String value;

	public long getLongKey() {
		return longKey;
	}

	public void setLongKey(long longKey) {
		this.longKey = longKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
