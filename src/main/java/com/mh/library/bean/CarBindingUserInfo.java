/*
 * Read-only record of a user bound to a car; no constructor or setter sets its fields, so only
 * reflective deserialization fills them. controlFlag alone has a setter, so the control right can
 * change in place.
 */
package com.mh.library.bean;

/**
 * 绑定车辆的用户。controlFlag "1" 为有控车权限
 */
public class CarBindingUserInfo {
	private String id;
	private String userName;
	private String createTime;
	private boolean canRemove;
	private String controlFlag;

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public boolean isCanRemove() {
		return canRemove;
	}

	public String getControlFlag() {
		return controlFlag;
	}

	public void setControlFlag(String controlFlag) {
		this.controlFlag = controlFlag;
	}
}
