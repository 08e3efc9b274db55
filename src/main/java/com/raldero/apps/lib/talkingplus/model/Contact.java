package com.raldero.apps.lib.talkingplus.model;

/**
 * A blocked or pickable phone number with its contact name and number type, or, for the blocked
 * words list, a tag alone.
 */
public class Contact {

	private String name;
	private String number;
	private String type;
	private String tag;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
