/*
 * Describes one car in the user's car list as a Serializable record of strings plus its bound
 * keys. The identity, ownership and service fields (vehicleId, vehicleHWId, ownerFlag,
 * controlFlag, equipmentId, effectiveEndTime, orgCode, peccancyPrice) have getters only. The
 * plate, brand, style, model, logo, VIN, engine number, purchase time and choseFlag have setters,
 * so they can be edited on the object. toString prints every field for logging.
 */
package com.mh.library.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户车辆信息（车辆列表的一项）。
 */
public class UserCarsMessage implements Serializable {
	/**
	 * Car id of the kind sent by the binding-related calls, such as KeyApi, BindEquipmentRequest
	 * and TripRouteApi's bound-user, control-right and equipment-phone calls.
	 */
	private String vehicleId;
	/**
	 * Hardware id of the kind sent by the status, trip, trace, alert, keypad and device-setting
	 * calls; passing vehicleId there instead sends the wrong key.
	 */
	private String vehicleHWId;
	private String licensePlate;
	private String brandId;
	private String brandName;
	private String styleId;
	private String styleName;
	private String modelId;
	private String modelName;
	private String vehicleLogo;
	private String vin;
	private String engineNumber;
	private String purchaseTime;
	private String ownerFlag;
	private String choseFlag;
	/**
	 * Same kind of flag that TripRouteApi.setControlFlag changes on the server; this object has no
	 * setter for it, so it keeps the value it was filled with.
	 */
	private String controlFlag;
	private String equipmentId;
	private String effectiveEndTime;
	private String orgCode;
	private String peccancyPrice;
	/**
	 * Starts as an empty list, so a newly constructed object returns a non-null list; getKeyinfos
	 * hands out this live list, so changing that list changes this object.
	 */
	private List<Keyinfo> keyinfos = new ArrayList<Keyinfo>();

	public String getVehicleId() {
		return vehicleId;
	}

	public String getVehicleHWId() {
		return vehicleHWId;
	}

	public String getLicensePlate() {
		return licensePlate;
	}

	public void setLicensePlate(String licensePlate) {
		this.licensePlate = licensePlate;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getVehicleLogo() {
		return vehicleLogo;
	}

	public void setVehicleLogo(String vehicleLogo) {
		this.vehicleLogo = vehicleLogo;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getEngineNumber() {
		return engineNumber;
	}

	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}

	public String getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public String getOwnerFlag() {
		return ownerFlag;
	}

	public String getChoseFlag() {
		return choseFlag;
	}

	public void setChoseFlag(String choseFlag) {
		this.choseFlag = choseFlag;
	}

	public String getControlFlag() {
		return controlFlag;
	}

	public String getEquipmentId() {
		return equipmentId;
	}

	public String getEffectiveEndTime() {
		return effectiveEndTime;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public String getPeccancyPrice() {
		return peccancyPrice;
	}

	public List<Keyinfo> getKeyinfos() {
		return keyinfos;
	}

	@Override
	public String toString() {
		return "UserCarsMessage [vehicleId=" + vehicleId + ", vehicleHWId=" + vehicleHWId + ", licensePlate=" + licensePlate +
				", brandId=" + brandId + ", brandName=" + brandName + ", styleId=" + styleId +
				", styleName=" + styleName + ", modelId=" + modelId + ", modelName=" + modelName +
				", vehicleLogo=" + vehicleLogo + ", vin=" + vin + ", engineNumber=" + engineNumber +
				", purchaseTime=" + purchaseTime + ", ownerFlag=" + ownerFlag + ", choseFlag=" + choseFlag +
				", controlFlag=" + controlFlag + ", equipmentId=" + equipmentId + ", effectiveEndTime=" + effectiveEndTime +
				", orgCode=" + orgCode + ", peccancyPrice=" + peccancyPrice + ", keyinfos=" + keyinfos + "]";
	}
}
