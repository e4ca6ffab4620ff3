/*
 * Read-only car model record with id, name, year and displacement, all strings filled by
 * reflective deserialization.
 */
package com.mh.library.bean;

/**
 * 车型
 */
public class CarModelInfo {
	private String modelId;
	private String modelName;
	private String year;
	private String displacement;

	public String getModelId() {
		return modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public String getYear() {
		return year;
	}

	public String getDisplacement() {
		return displacement;
	}
}
