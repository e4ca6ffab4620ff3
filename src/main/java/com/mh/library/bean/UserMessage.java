/*
 * Read-only logged-in user record with an int id, unlike the string ids of the other beans; only
 * headUri has a setter, so a new avatar URI can be stored in place.
 */
package com.mh.library.bean;

/**
 * 登录用户信息（登录应答的 user[0]）
 */
public class UserMessage {
	private int id;
	private String userName;
	private String mobile;
	private String headUri;

	public int getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getHeadUri() {
		return headUri;
	}

	public void setHeadUri(String headUri) {
		this.headUri = headUri;
	}

	@Override
	public String toString() {
		return "UserMessage [id=" + id + ", userName=" + userName + ", mobile=" + mobile +
				", headUri=" + headUri + "]";
	}
}
