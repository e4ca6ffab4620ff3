/*
 * Holds one province entry: its ids and name, plus seven string settings, most of them named as
 * lengths, all reached through plain accessors. Instances sort by province name through compareTo,
 * for example with Collections.sort.
 */
package com.mh.library.bean;

public class Provencs implements Comparable<Provencs> {
	private String ID;
	private String ProvencId;
	private String ProvenceName;

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getID() {
		return this.ID;
	}

	public void setProvencId(String ProvencId) {
		this.ProvencId = ProvencId;
	}

	public String getProvencId() {
		return this.ProvencId;
	}

	public void setProvenceName(String ProvenceName) {
		this.ProvenceName = ProvenceName;
	}

	public String getProvenceName() {
		return this.ProvenceName;
	}

	/**
	 * These are ordinary instance fields, even though they are declared after the accessors above.
	 * The length values are strings, so callers must parse them before using them as numbers.
	 */
	private String CarNumberLen;
	private String CarCodeLen;
	private String CarDriveLen;
	private String CarOwnerLen;
	private String DrivingLicense;
	private String MajorViolation;
	private String OwnerCardLen;

	public void setCarNumberLen(String CarNumberLen) {
		this.CarNumberLen = CarNumberLen;
	}

	public String getCarNumberLen() {
		return this.CarNumberLen;
	}

	public void setCarCodeLen(String CarCodeLen) {
		this.CarCodeLen = CarCodeLen;
	}

	public String getCarCodeLen() {
		return this.CarCodeLen;
	}

	public void setCarDriveLen(String CarDriveLen) {
		this.CarDriveLen = CarDriveLen;
	}

	public String getCarDriveLen() {
		return this.CarDriveLen;
	}

	public void setCarOwnerLen(String CarOwnerLen) {
		this.CarOwnerLen = CarOwnerLen;
	}

	public String getCarOwnerLen() {
		return this.CarOwnerLen;
	}

	public void setDrivingLicense(String DrivingLicense) {
		this.DrivingLicense = DrivingLicense;
	}

	public String getDrivingLicense() {
		return this.DrivingLicense;
	}

	public void setMajorViolation(String MajorViolation) {
		this.MajorViolation = MajorViolation;
	}

	public String getMajorViolation() {
		return this.MajorViolation;
	}

	public void setOwnerCardLen(String OwnerCardLen) {
		this.OwnerCardLen = OwnerCardLen;
	}

	public String getOwnerCardLen() {
		return this.OwnerCardLen;
	}

	@Override
	public String toString() {
		return "Provencs [ID=" + ID + ", ProvencId=" + ProvencId + ", ProvenceName=" + ProvenceName + ", CarNumberLen=" + CarNumberLen + ", CarCodeLen=" + CarCodeLen + ", CarDriveLen=" + CarDriveLen + ", CarOwnerLen=" + CarOwnerLen + ", DrivingLicense=" + DrivingLicense + ", MajorViolation=" + MajorViolation + ", OwnerCardLen=" + OwnerCardLen + "]";
	}

	/**
	 * Compares names with String.compareTo, which orders by UTF-16 code units, so "B" sorts before
	 * "a" because uppercase letters have lower codes. A null name on either side throws
	 * NullPointerException. Two entries with the same name compare as 0, so a sorted set using
	 * this order keeps only one of them.
	 */
	@Override
	public int compareTo(Provencs another) {
		return this.getProvenceName().compareTo(another.getProvenceName());
	}

}
