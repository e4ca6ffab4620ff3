/*
 * Serializable emergency contact with a name and a phone number; both have setters, so a contact
 * can be built empty and filled field by field.
 */
package com.mh.library.bean;

import java.io.Serializable;

/**
 * 碰撞报警联系人
 */
public class TrescueTelephone implements Serializable {
	private String phoneName;
	private String phoneNumber;

	public String getPhoneName() {
		return phoneName;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
