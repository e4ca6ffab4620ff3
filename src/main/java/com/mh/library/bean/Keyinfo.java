/*
 * Serializable key record; keyCode is read-only, while aliasName has a setter so a renamed key can
 * be updated in place.
 */
package com.mh.library.bean;

import java.io.Serializable;

/**
 * 液晶钥匙
 */
public class Keyinfo implements Serializable {
	private String keyCode;
	private String aliasName;

	public String getKeyCode() {
		return keyCode;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}
}
