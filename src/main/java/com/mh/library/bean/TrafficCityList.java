/*
 * Read-only wrapper around the provencs list of Provencs entries.
 */
package com.mh.library.bean;

import java.util.List;

/**
 * 可代办违章的省市
 */
public class TrafficCityList {
	private List<Provencs> provencs;

	public List<Provencs> getProvencs() {
		return provencs;
	}
}
