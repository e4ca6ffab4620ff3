/*
 * Holds one snapshot of a vehicle's reported state as strings, such as doors, lights, brakes,
 * lock, tyres, windows and the report time. Setters store values untouched. Getters substitute a
 * default whenever StringUtil.isEmpty flags the stored value, so callers of the getters never
 * receive that raw value. The default is "0" for every field except lock, which falls back to an
 * empty string. toString bypasses the getters and prints the raw fields.
 */
package com.mh.library.bean;

import com.mh.library.util.StringUtil;

import java.io.Serializable;

/**
 * 实时状态显示接口
 */
public class CarStatusMessage implements Serializable {
	/**
	 * Fields are package-private, so other classes in com.mh.library.bean can read them directly
	 * and skip the getters' defaults.
	 */
	String vehicleId;// 车辆系统ID
	String leftFrontDoor; // 左前车门
	String rightFrontDoor; // 右前车门
	String leftBackDoor; // 左后车门
	String rightBackDoor; // 右后车门
	String footBrake; // 脚刹
	String engine; // 引擎
	String leftLight; // 左灯
	String rightLight; // 右灯
	String smallLight; // 小灯
	String lock; // 锁方式
	String trunk; // 后备箱
	String hood; // 发动机盖
	String handBrake; // 手刹
	String isInDefend; // 是否在防盗器
	String ignitionSwitch; // 点火开关
	String wiper; // 刮水器
	String driverSeatBelt;// 驾驶座安全带
	String reportTime; // 上报时间
	/**
	 * The tyre and window fields have no inline notes, but their getters use the same "0" fallback
	 * as the rest.
	 */
	String leftFrontTyre;
	String leftBackTyre;
	String rightFrontTyre;
	String rightBackTyre;
	String leftFrontWin;
	String leftBackWin;
	String rightFrontWin;
	String rightBackWin;
	public String getLeftFrontWin() {
		// If StringUtil.isEmpty flags the stored value, "0" is returned in its place. Any other
		// value, for example "1", comes back unchanged.
		return StringUtil.isEmpty((leftFrontWin))?"0":leftFrontWin;
	}
	public void setLeftFrontWin(String leftFrontWin) {
		// Setters store whatever they are given, null included. The substitution happens on each
		// getter call, and the field itself keeps its null or empty value.
		this.leftFrontWin = leftFrontWin;
	}
	public String getLeftBackWin() {
		return StringUtil.isEmpty((leftBackWin))?"0":leftBackWin;
	}
	public void setLeftBackWin(String leftBackWin) {
		this.leftBackWin = leftBackWin;
	}
	public String getRightFrontWin() {
		return StringUtil.isEmpty((rightFrontWin))?"0":rightFrontWin;
	}
	public void setRightFrontWin(String rightFrontWin) {
		this.rightFrontWin = rightFrontWin;
	}
	public String getRightBackWin() {
		return StringUtil.isEmpty((rightBackWin))?"0":rightBackWin;
	}
	public void setRightBackWin(String rightBackWin) {
		this.rightBackWin = rightBackWin;
	}
	public String getLeftFrontTyre() {
		return StringUtil.isEmpty((leftFrontTyre))?"0":leftFrontTyre;
	}
	public void setLeftFrontTyre(String leftFrontTyre) {
		this.leftFrontTyre = leftFrontTyre;
	}
	public String getLeftBackTyre() {
		return StringUtil.isEmpty((leftBackTyre))?"0":leftBackTyre;
	}
	public void setLeftBackTyre(String leftBackTyre) {
		this.leftBackTyre = leftBackTyre;
	}
	public String getRightFrontTyre() {
		return StringUtil.isEmpty((rightFrontTyre))?"0":rightFrontTyre;
	}
	public void setRightFrontTyre(String rightFrontTyre) {
		this.rightFrontTyre = rightFrontTyre;
	}
	public String getRightBackTyre() {
		return StringUtil.isEmpty((rightBackTyre))?"0":rightBackTyre;
	}
	public void setRightBackTyre(String rightBackTyre) {
		this.rightBackTyre = rightBackTyre;
	}
	public String getVehicleId() {
		// vehicleId also falls back to "0". An unset id therefore reads the same as an id that
		// really is "0".
		return StringUtil.isEmpty((vehicleId))?"0":vehicleId;
	}
	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
	public String getRightLight() {
		return StringUtil.isEmpty((rightLight))?"0":rightLight;
	}
	public void setRightLight(String rightLight) {
		this.rightLight = rightLight;
	}
	public String getHandBrake() {
		return StringUtil.isEmpty((handBrake))?"0":handBrake;
	}
	public void setHandBrake(String handBrake) {
		this.handBrake = handBrake;
	}
	public String getEngine() {
		return StringUtil.isEmpty((engine))?"0":engine;
	}
	public void setEngine(String engine) {
		this.engine = engine;
	}
	public String getWiper() {
		return StringUtil.isEmpty((wiper))?"0":wiper;
	}
	public void setWiper(String wiper) {
		this.wiper = wiper;
	}
	public String getLock() {
		// This is the one getter whose fallback is an empty string rather than "0". A check of
		// lock against "0" will not match an unset value.
		return StringUtil.isEmpty((lock))?"":lock;
	}
	public void setLock(String lock) {
		this.lock = lock;
	}
	public String getDriverSeatBelt() {
		return StringUtil.isEmpty((driverSeatBelt))?"0":driverSeatBelt;
	}
	public void setDriverSeatBelt(String driverSeatBelt) {
		this.driverSeatBelt = driverSeatBelt;
	}
	public String getRightBackDoor() {
		return StringUtil.isEmpty((rightBackDoor))?"0":rightBackDoor;
	}
	public void setRightBackDoor(String rightBackDoor) {
		this.rightBackDoor = rightBackDoor;
	}
	public String getReportTime() {
		// reportTime falls back to "0" too. A caller that parses it as a time must accept that
		// value when nothing was reported.
		return StringUtil.isEmpty((reportTime))?"0":reportTime;
	}
	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}
	public String getIsInDefend() {
		return StringUtil.isEmpty((isInDefend))?"0":isInDefend;
	}
	public void setIsInDefend(String isInDefend) {
		this.isInDefend = isInDefend;
	}
	public String getSmallLight() {
		return StringUtil.isEmpty((smallLight))?"0":smallLight;
	}
	public void setSmallLight(String smallLight) {
		this.smallLight = smallLight;
	}
	public String getTrunk() {
		return StringUtil.isEmpty((trunk))?"0":trunk;
	}
	public void setTrunk(String trunk) {
		this.trunk = trunk;
	}
	public String getRightFrontDoor() {
		return StringUtil.isEmpty((rightFrontDoor))?"0":rightFrontDoor;
	}
	public void setRightFrontDoor(String rightFrontDoor) {
		this.rightFrontDoor = rightFrontDoor;
	}
	public String getIgnitionSwitch() {
		// The returned value is whatever string was set. The code gives no meaning to particular
		// codes beyond the "0" fallback.
		return StringUtil.isEmpty((ignitionSwitch))?"0":ignitionSwitch;
	}
	public void setIgnitionSwitch(String ignitionSwitch) {
		this.ignitionSwitch = ignitionSwitch;
	}
	public String getFootBrake() {
		return StringUtil.isEmpty((footBrake))?"0":footBrake;
	}
	public void setFootBrake(String footBrake) {
		this.footBrake = footBrake;
	}
	public String getLeftBackDoor() {
		return StringUtil.isEmpty((leftBackDoor))?"0":leftBackDoor;
	}
	public void setLeftBackDoor(String leftBackDoor) {
		this.leftBackDoor = leftBackDoor;
	}
	public String getLeftFrontDoor() {
		return StringUtil.isEmpty((leftFrontDoor))?"0":leftFrontDoor;
	}
	public void setLeftFrontDoor(String leftFrontDoor) {
		this.leftFrontDoor = leftFrontDoor;
	}
	public String getLeftLight() {
		return StringUtil.isEmpty((leftLight))?"0":leftLight;
	}
	public void setLeftLight(String leftLight) {
		this.leftLight = leftLight;
	}
	public String getHood() {
		return StringUtil.isEmpty((hood))?"0":hood;
	}
	public void setHood(String hood) {
		this.hood = hood;
	}
	/**
	 * Prints the raw fields, not the getters. An unset field shows as null here, while its getter
	 * would return "0" or an empty string.
	 */
	@Override
	public String toString() {
		return "CarStatusMessage [vehicleId=" + vehicleId + ", leftFrontDoor="
				+ leftFrontDoor + ", rightFrontDoor=" + rightFrontDoor
				+ ", leftBackDoor=" + leftBackDoor + ", rightBackDoor="
				+ rightBackDoor + ", footBrake=" + footBrake + ", engine="
				+ engine + ", leftLight=" + leftLight + ", rightLight="
				+ rightLight + ", smallLight=" + smallLight + ", lock=" + lock
				+ ", trunk=" + trunk + ", hood=" + hood + ", handBrake="
				+ handBrake + ", isInDefend=" + isInDefend
				+ ", ignitionSwitch=" + ignitionSwitch + ", wiper=" + wiper
				+ ", driverSeatBelt=" + driverSeatBelt + ", reportTime="
				+ reportTime + ", leftFrontTyre=" + leftFrontTyre
				+ ", leftBackTyre=" + leftBackTyre + ", rightFrontTyre="
				+ rightFrontTyre + ", rightBackTyre=" + rightBackTyre
				+ ", leftFrontWin=" + leftFrontWin + ", leftBackWin="
				+ leftBackWin + ", rightFrontWin=" + rightFrontWin
				+ ", rightBackWin=" + rightBackWin + "]";
	}
}
