/*
 * Read-only service package with id, name, list price and discounted price, all strings that
 * callers parse before any price arithmetic.
 */
package com.mh.library.bean;

/**
 * 服务套餐。discountPrice "0" means no discount.
 */
public class PayServiceBean {
	private String packId;
	private String packName;
	private String price;
	private String discountPrice;

	public String getPackId() {
		return packId;
	}

	public String getPackName() {
		return packName;
	}

	public String getPrice() {
		return price;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}
}
