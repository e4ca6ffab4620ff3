/*
 * Holds one trip summary: its times, event counts, speed, mileage, fuel figures, emissions and
 * endpoint coordinates. All of these are stored as strings. Every getter maps values that
 * StringUtil.isEmpty accepts to "", and the setters store input unchanged. Numeric fields
 * therefore need parsing and an empty check before any arithmetic.
 */
package com.mh.library.bean;

import com.mh.library.util.StringUtil;

/**
 * 行程记录Bean
 *
 */
public class CarRoute {

	String startTime; // 行程开始时间

	String endTime; // 行程结束时间

	/**
	 * The count fields rapidBrakeCount, turnUnlightCount, rapidAccelerationCount, sharpTurnCount,
	 * speedingCount and unbeltCount hold whole numbers as text, for example "3".
	 */
	String rapidBrakeCount; // 急刹车次数

	String avgSpeed; // 行程的平均速度

	String turnUnlightCount; // 没打灯次数

	String rapidAccelerationCount; // 急加速次数

	String tripId; // 行程ID

	String sharpTurnCount; // 急转弯次数

	/**
	 * Kept as text like the other measurements, so any arithmetic on it needs parsing first.
	 */
	String expNum; // 年耗油量

	String speedingCount; // 超速次数

	String totalMileage; // 行程总公里数

	String unbeltCount; // 没系安全带次数

	String carbonEmission; // 碳排放
	/**
	 * The start and end coordinates are separate latitude and longitude strings, so a trip line
	 * needs all four values parsed.
	 */
	String endLat;
	String endLon;
	String fcph;// fcph耗油量
	String startLat;
	String startLon;

	/**
	 * Each getter returns "" whenever StringUtil.isEmpty holds, so numeric use must allow for it.
	 * Integer.parseInt("") throws NumberFormatException, so check before parsing.
	 */
	public String getCarbonEmission() {
		return StringUtil.isEmpty(carbonEmission) ? "" : carbonEmission;
	}

	public void setCarbonEmission(String carbonEmission) {
		this.carbonEmission = carbonEmission;
	}

	public String getEndLat() {
		return StringUtil.isEmpty(endLat) ? "" : endLat;
	}

	public void setEndLat(String endLat) {
		this.endLat = endLat;
	}

	public String getEndLon() {
		return StringUtil.isEmpty(endLon) ? "" : endLon;
	}

	public void setEndLon(String endLon) {
		this.endLon = endLon;
	}

	public String getFcph() {
		return StringUtil.isEmpty(fcph) ? "" : fcph;
	}

	public void setFcph(String fcph) {
		this.fcph = fcph;
	}

	public String getStartLat() {
		return StringUtil.isEmpty(startLat) ? "" : startLat;
	}

	public void setStartLat(String startLat) {
		this.startLat = startLat;
	}

	public String getStartLon() {
		return StringUtil.isEmpty(startLon) ? "" : startLon;
	}

	public void setStartLon(String startLon) {
		this.startLon = startLon;
	}

	public String getStartTime() {
		return StringUtil.isEmpty(startTime) ? "" : startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return StringUtil.isEmpty(endTime) ? "" : endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRapidBrakeCount() {
		return StringUtil.isEmpty(rapidBrakeCount) ? "" : rapidBrakeCount;
	}

	public void setRapidBrakeCount(String rapidBrakeCount) {
		this.rapidBrakeCount = rapidBrakeCount;
	}

	public String getAvgSpeed() {
		return StringUtil.isEmpty(avgSpeed) ? "" : avgSpeed;
	}

	public void setAvgSpeed(String avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public String getTurnUnlightCount() {
		return StringUtil.isEmpty(turnUnlightCount) ? "" : turnUnlightCount;
	}

	public void setTurnUnlightCount(String turnUnlightCount) {
		this.turnUnlightCount = turnUnlightCount;
	}

	public String getRapidAccelerationCount() {
		return StringUtil.isEmpty(rapidAccelerationCount) ? "" : rapidAccelerationCount;
	}

	public void setRapidAccelerationCount(String rapidAccelerationCount) {
		this.rapidAccelerationCount = rapidAccelerationCount;
	}

	public String getTripId() {
		return StringUtil.isEmpty(tripId) ? "" : tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public String getSharpTurnCount() {
		return StringUtil.isEmpty(sharpTurnCount) ? "" : sharpTurnCount;
	}

	public void setSharpTurnCount(String sharpTurnCount) {
		this.sharpTurnCount = sharpTurnCount;
	}

	public String getExpNum() {
		return StringUtil.isEmpty(expNum) ? "" : expNum;
	}

	public void setExpNum(String expNum) {
		this.expNum = expNum;
	}

	public String getSpeedingCount() {
		return StringUtil.isEmpty(speedingCount) ? "" : speedingCount;
	}

	public void setSpeedingCount(String speedingCount) {
		this.speedingCount = speedingCount;
	}

	/**
	 * Mileage may hold a decimal, so Integer.parseInt would reject a value such as "12.5", while
	 * Double.parseDouble accepts it.
	 */
	public String getTotalMileage() {
		return StringUtil.isEmpty(totalMileage) ? "" : totalMileage;
	}

	public void setTotalMileage(String totalMileage) {
		this.totalMileage = totalMileage;
	}

	public String getUnbeltCount() {
		return StringUtil.isEmpty(unbeltCount) ? "" : unbeltCount;
	}

	public void setUnbeltCount(String unbeltCount) {
		this.unbeltCount = unbeltCount;
	}

	@Override
	public String toString() {
		// Omits carbonEmission, fcph and the four coordinate fields, so logging a trip through
		// toString will not show them. It also prints the raw fields, not the getter results.
		return "CarRoute [startTime=" + startTime + ", endTime=" + endTime + ", rapidBrakeCount=" + rapidBrakeCount
				+ ", avgSpeed=" + avgSpeed + ", turnUnlightCount=" + turnUnlightCount + ", rapidAccelerationCount="
				+ rapidAccelerationCount + ", tripId=" + tripId + ", sharpTurnCount=" + sharpTurnCount + ", expNum="
				+ expNum + ", speedingCount=" + speedingCount + ", totalMileage=" + totalMileage + ", unbeltCount="
				+ unbeltCount + "]";
	}

}
