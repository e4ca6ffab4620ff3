/*
 * Adds or edits a car through the shared ApiClient service. Both methods send the same car fields
 * and differ only in the last one: addVehicle sends the device imei, editVehicle the vehicleId of
 * the car to change. Params.of adds the token and drops null fields.
 */
package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * Adds a car with its device (the answer is the new vehicleId), or edits a car.
 */
public class VehicleRequest {

    public void addVehicle(String orgCode, String modelId, String brandId, String styleId, String vin,
                           String engineNumber, String licensePlate, String purchaseTime, String imei,
                           NetworkCallback callback) {
        ApiClient.getInstance().getService().addVehicleBoundInfoEx(Params.of("orgCode", orgCode,
                "modelId", modelId, "brandId", brandId, "styleId", styleId, "vin", vin,
                "engineNumber", engineNumber, "licensePlate", licensePlate, "purchaseTime", purchaseTime,
                "imei", imei)).enqueue(callback);
    }

    public void editVehicle(String orgCode, String modelId, String brandId, String styleId, String vin,
                            String engineNumber, String licensePlate, String purchaseTime, String vehicleId,
                            NetworkCallback callback) {
        // Fields passed as null are not sent, so the server receives only the non-null values for
        // the edit.
        ApiClient.getInstance().getService().updateVehicleBoundInfo(Params.of("orgCode", orgCode,
                "modelId", modelId, "brandId", brandId, "styleId", styleId, "vin", vin,
                "engineNumber", engineNumber, "licensePlate", licensePlate, "purchaseTime", purchaseTime,
                "vehicleId", vehicleId)).enqueue(callback);
    }
}
