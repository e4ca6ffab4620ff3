/*
 * Read-only Serializable snapshot of a car's position and state, keyed by vehicleId. Every value
 * is a string, coordinates and voltage included, so callers parse lat and lon before any
 * arithmetic.
 */
package com.mh.library.bean;

import java.io.Serializable;

/**
 * 车辆位置与在线状态。
 */
public class CarPositionInfo implements Serializable {
	private String vehicleId;
	private String lat;
	private String lon;
	private String hd;
	private String gpsState;
	private String onlineState;
	private String voltage;

	public String getVehicleId() {
		return vehicleId;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getHd() {
		return hd;
	}

	public String getGpsState() {
		return gpsState;
	}

	public String getOnlineState() {
		return onlineState;
	}

	public String getVoltage() {
		return voltage;
	}
}
