/*
 * Read-only car brand record (id, name, logo URL, initial letter); with no setters, reflective
 * deserialization fills its fields.
 */
package com.mh.library.bean;

/**
 * 汽车品牌
 */
public class CarCardInfo {
	private String brandId;
	private String brandName;
	private String vehicleLogoUrl;
	private String initials;

	public String getBrandId() {
		return brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getVehicleLogoUrl() {
		return vehicleLogoUrl;
	}

	public String getInitials() {
		return initials;
	}
}
