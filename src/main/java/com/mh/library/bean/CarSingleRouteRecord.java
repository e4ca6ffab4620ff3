/*
 * Holds one sampled point of a single trip: position, engine speed, vehicle speed, status and
 * sample time, all as strings. Implementing Serializable lets a list of these points travel
 * through Java serialization. Each getter returns "" for values that StringUtil.isEmpty accepts,
 * so callers plotting a route must parse lat and lon and skip "" points.
 */
package com.mh.library.bean;

import com.mh.library.util.StringUtil;

import java.io.Serializable;

/**
 * 
 * 车辆单次行程点
 */
public class CarSingleRouteRecord implements Serializable {

	String lat; // 纬度

	String lon; // 经度

	String rpm; // 发动机转数

	/**
	 * Speed is kept as text, so comparisons need parsing first; for example "9" sorts after "10"
	 * as a string.
	 */
	String sp; // 车速

	String status; // 车辆状态

	String time; // 点的时间

	/**
	 * Returns "" whenever StringUtil.isEmpty holds, while the field keeps the stored value.
	 */
	public String getLat() {
		return StringUtil.isEmpty(lat) ? "" : lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return StringUtil.isEmpty(lon) ? "" : lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getRpm() {
		return StringUtil.isEmpty(rpm) ? "" : rpm;
	}

	public void setRpm(String rpm) {
		this.rpm = rpm;
	}

	public String getSp() {
		return StringUtil.isEmpty(sp) ? "" : sp;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public String getStatus() {
		return StringUtil.isEmpty(status) ? "" : status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return StringUtil.isEmpty(time) ? "" : time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Prints the raw fields rather than the getter results.
		return "CarSingleRouteRecord [lat=" + lat + ", lon=" + lon + ", rpm=" + rpm + ", sp=" + sp + ", status=" + status
				+ ", time=" + time + "]";
	}

}
