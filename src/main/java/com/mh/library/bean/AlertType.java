/*
 * Carries an alarm type's id and name. Each getter substitutes "" for values that
 * StringUtil.isEmpty rejects, while the setters store their input unchanged.
 */
package com.mh.library.bean;

import com.mh.library.util.StringUtil;

/**
 * 报警类型 
 *
 */
public class AlertType {

	String alertTypeId; // 报警类型id

	String alertTypeName; // 报警类型名称

	/**
	 * Returns "" whenever StringUtil.isEmpty holds. The setter stores values unchanged.
	 */
	public String getAlertTypeId() {
		return StringUtil.isEmpty(alertTypeId) ? "" : alertTypeId;
	}

	public void setAlertTypeId(String alertTypeId) {
		this.alertTypeId = alertTypeId;
	}

	public String getAlertTypeName() {
		return StringUtil.isEmpty(alertTypeName) ? "" : alertTypeName;
	}

	public void setAlertTypeName(String alertTypeName) {
		this.alertTypeName = alertTypeName;
	}

	@Override
	public String toString() {
		// Prints the raw fields rather than the getter results, so its output can differ from what
		// the getters return.
		return "AlertTypes [alertTypeId=" + alertTypeId + ", alertTypeName="
				+ alertTypeName + "]";
	}

	
}
