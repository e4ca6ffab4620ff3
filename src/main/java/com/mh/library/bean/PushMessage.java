/*
 * Read-only custom push payload: a type, two id levels (subType, then subItemType) and the message
 * content, all strings.
 */
package com.mh.library.bean;

/**
 * 自定义推送消息。type "1" 为提醒，subType 为主要 ID，subItemType 为次要 ID
 */
public class PushMessage {
	private String type;
	private String subType;
	private String subItemType;
	private String content;

	public String getType() {
		return type;
	}

	public String getSubType() {
		return subType;
	}

	public String getSubItemType() {
		return subItemType;
	}

	public String getContent() {
		return content;
	}
}
