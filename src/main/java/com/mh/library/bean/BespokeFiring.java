/*
 * Holds one scheduled start as a Serializable record of strings, so callers parse weeks, startTime
 * and milliSecond themselves. Every field except type has a setter; type is fixed by the
 * seven-argument constructor, or stays null after the no-argument one.
 */
package com.mh.library.bean;

import java.io.Serializable;

/**
 * 定时启动。type "0" 为启动一次；weeks 为逗号分隔的星期（空为临时启动）；milliSecond 为时长或当日毫秒数
 */
public class BespokeFiring implements Serializable {
	private String id;
	private String type;
	private String weeks;
	private String startTime;
	private String switchFlag;
	private String milliSecond;
	private String createTime;

	public BespokeFiring() {
	}

	/**
	 * Arguments follow the field order; since all seven are strings, swapping two of them still
	 * compiles.
	 */
	public BespokeFiring(String id, String type, String weeks, String startTime, String switchFlag, String milliSecond, String createTime) {
		this.id = id;
		this.type = type;
		this.weeks = weeks;
		this.startTime = startTime;
		this.switchFlag = switchFlag;
		this.milliSecond = milliSecond;
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getWeeks() {
		return weeks;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getSwitchFlag() {
		return switchFlag;
	}

	public void setSwitchFlag(String switchFlag) {
		this.switchFlag = switchFlag;
	}

	public String getMilliSecond() {
		return milliSecond;
	}

	public void setMilliSecond(String milliSecond) {
		this.milliSecond = milliSecond;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// Prints all seven fields, so two records can be compared in logs field by field.
		return "BespokeFiring [id=" + id + ", type=" + type + ", weeks=" + weeks +
				", startTime=" + startTime + ", switchFlag=" + switchFlag + ", milliSecond=" + milliSecond +
				", createTime=" + createTime + "]";
	}
}
