/*
 * Groups one year's payment records: year labels the group and payServiceHistoryList holds its
 * orders as Content items. Both levels are read-only, and all their values, prices and end times
 * included, are strings filled by reflective deserialization.
 */
package com.mh.library.bean;

import java.util.List;

/**
 * 一年的缴费记录
 */
public class PayServiceHistory {
	private String year;
	private List<Content> payServiceHistoryList;

	public String getYear() {
		return year;
	}

	public List<Content> getPayServiceHistoryList() {
		return payServiceHistoryList;
	}

	/**
	 * 一笔订单
	 */
	public static class Content {
		private String orderCode;
		private String packageName;
		private String totalPrice;
		private String endTime;

		public String getOrderCode() {
			return orderCode;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getTotalPrice() {
			return totalPrice;
		}

		public String getEndTime() {
			return endTime;
		}
	}
}
