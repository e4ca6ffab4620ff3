/*
 * Read-only shop entry with a title, a target URL and an image URL, all strings filled by
 * reflective deserialization.
 */
package com.mh.library.bean;

/**
 * 商城入口；shop_title 为空的一项是横幅
 */
public class ShopListBean {
	private String shop_title;
	private String shop_url;
	private String img_url;

	public String getShop_title() {
		return shop_title;
	}

	public String getShop_url() {
		return shop_url;
	}

	public String getImg_url() {
		return img_url;
	}
}
