/*
 * Holds one past vehicle alarm: its id, start and end times, text, position, type and vehicle.
 * Every value is kept as a string. The getters turn blank values into "", and toString prints the
 * raw fields instead.
 */
package com.mh.library.bean;

import com.mh.library.util.StringUtil;

/**
 * 报警历史记录 
 *
 */
public class AlertsHistory {

	String alertId; // 报警id

	/**
	 * The time stays unparsed text here; any parsing or comparison of beginTime and endTime
	 * happens in the caller.
	 */
	String beginTime; // 开始时间

	String content; // 报警内容

	String endTime; // 结束时间

	/**
	 * Latitude and longitude are kept as strings, so callers must parse them and allow for ""
	 * before any map or distance use.
	 */
	String lat; // 车辆纬度

	String lon; // 车辆经度
	
	String type;

	String vehicleId;

	/**
	 * Getters here test StringUtil.isBlank, not the isEmpty check of the other entities, and
	 * return "" when it holds. Setters store input as given.
	 */
	public String getAlertId() {
		return StringUtil.isBlank(alertId) ? "" : alertId;
	}

	public void setAlertId(String alertId) {
		this.alertId = alertId;
	}

	public String getBeginTime() {
		return StringUtil.isBlank(beginTime) ? "" : beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getContent() {
		return StringUtil.isBlank(content) ? "" : content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEndTime() {
		return StringUtil.isBlank(endTime) ? "" : endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLat() {
		return StringUtil.isBlank(lat) ? "" : lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return StringUtil.isBlank(lon) ? "" : lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getType() {
		return StringUtil.isBlank(type) ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVehicleId() {
		return StringUtil.isBlank(vehicleId) ? "" : vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	@Override
	public String toString() {
		// Uses the fields directly, so a value that a getter reports as "" can still show its
		// stored form here.
		return "AlertsHistory [alertId=" + alertId + ", beginTime=" + beginTime
				+ ", content=" + content + ", endTime=" + endTime + ", lat="
				+ lat + ", lon=" + lon + ", type=" + type + ", vehicleId="
				+ vehicleId + "]";
	}


}
