/*
 * Voice setting for one kind of push alert; getters cover every field but id, and voiceFlag alone
 * has a setter so the switch can be flipped in place.
 */
package com.mh.library.bean;

/**
 * 推送提醒的语音开关：typeId/subType 对应推送的 subType/subItemType，voiceFlag "1" 为开
 */
public class VoiceStatus {
	private String id;
	private String typeId;
	private String subType;
	private String voiceContent;
	private String voiceFlag;

	public VoiceStatus() {
	}

	/**
	 * Arguments follow the field order with id first; all five are strings, so a swap compiles
	 * silently.
	 */
	public VoiceStatus(String id, String typeId, String subType, String voiceContent, String voiceFlag) {
		this.id = id;
		this.typeId = typeId;
		this.subType = subType;
		this.voiceContent = voiceContent;
		this.voiceFlag = voiceFlag;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getSubType() {
		return subType;
	}

	public String getVoiceContent() {
		return voiceContent;
	}

	public String getVoiceFlag() {
		return voiceFlag;
	}

	public void setVoiceFlag(String voiceFlag) {
		this.voiceFlag = voiceFlag;
	}
}
