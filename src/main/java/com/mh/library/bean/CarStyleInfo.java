/*
 * Read-only car style record: an id and a display name.
 */
package com.mh.library.bean;

/**
 * 车系
 */
public class CarStyleInfo {
	private String styleId;
	private String styleName;

	public String getStyleId() {
		return styleId;
	}

	public String getStyleName() {
		return styleName;
	}
}
