/*
 * Carries brand, model and style strings, an int picId and a list of picData strings through plain
 * setters and getters; nothing gets a default, so unset strings and the list read null and picId
 * reads 0.
 */
package com.mh.library.bean;

import java.io.Serializable;
import java.util.List;

public class InstallPicBean implements Serializable{

	private String brand;
	private String model;
	/**
	 * Serializing this bean also writes the list, so it fails with NotSerializableException if the
	 * stored list implementation is not serializable.
	 */
	private List<String> picData;
	private int picId;
	private String style;
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getBrand() {
		return brand;
	}
 
	public void setModel(String model) {
		this.model = model;
	}
	public String getModel() {
		return model;
	}
 
	/**
	 * The list is stored and returned as the same reference.
	 */
	public void setPicData(List<String> picData) {
		this.picData = picData;
	}
	public List<String> getPicData() {
		return picData;
	}
 
	public void setPicId(int picId) {
		this.picId = picId;
	}
	public int getPicId() {
		return picId;
	}
 
	public void setStyle(String style) {
		this.style = style;
	}
	public String getStyle() {
		return style;
	}

}
