/*
 * Holds a traffic violation case with its degree, count, reason and location, plus a reply nested
 * three levels deep. Order details are reached through getResult().getData().getOrderDetails(). No
 * field is initialized, so each level stays null unless filled, and callers must check every step.
 */
package com.mh.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 违章代办记录
 */
public class ServiceTraffic implements Serializable {
	private Result result;
	private String degree;
	private String count;
	private String reason;
	private String location;

	public Result getResult() {
		return result;
	}

	public String getDegree() {
		return degree;
	}

	public String getCount() {
		return count;
	}

	public String getReason() {
		return reason;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Every nested level implements Serializable as well; a single non-serializable level would
	 * make serializing the outer object fail.
	 */
	public static class Result implements Serializable {
		private Data data;

		public Data getData() {
			return data;
		}
	}

	public static class Data implements Serializable {
		private List<OrderDetail> OrderDetails;

		public List<OrderDetail> getOrderDetails() {
			return OrderDetails;
		}
	}

	/**
	 * 代办订单明细，Preorderstatus 如 "Finished"
	 */
	public static class OrderDetail implements Serializable {
		private String Preorderstatus;
		private String locationName;
		private String occurTime;

		public String getPreorderstatus() {
			return Preorderstatus;
		}

		public String getLocationName() {
			return locationName;
		}

		public String getOccurTime() {
			return occurTime;
		}
	}
}
