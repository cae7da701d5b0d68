/*
 * Mutable pair of an integer code and its display text; the no-argument constructor leaves code 0
 * and text null.
 */
package com.elnoren.mobile.common;

public class OptionItem {
	
	private int code;
	private String text;

	public OptionItem() {
		super();
	}
	
	public OptionItem(int code, String text) {
		super();
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
