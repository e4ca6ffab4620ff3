/*
 * Traffic-violation calls on the shared ApiClient service. Each method turns its arguments into a
 * parameter map with Params.of and enqueues the call, handing the answer to the callback. Three
 * calls are look-ups: by car, by plate, and the car's order input rules. submitOrder places the
 * agency order and createPrepayOrder asks for its payment. getAgentProgress follows the order, and
 * updateCertificate replaces a stored certificate image.
 */
package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * Traffic violations: look-ups, the province rules, the agency order with its certificates and
 * payment, and the order's progress.
 */
public class PeccancyRequest {

    /** type: 0 the car's registered data, 1 typed VIN, 2 typed engine number, 3 both typed. */
    public void queryPeccancy(String vehicleId, String type, String vin, String engineNumber, NetworkCallback callback) {
        // A null vin or engineNumber is not sent at all, since Params.of skips null values; the
        // server then sees only the fields that were given.
        ApiClient.getInstance().getService().getPeccancyInfo(Params.of("vehicleId", vehicleId, "type", type,
                "vin", vin, "engineNumber", engineNumber)).enqueue(callback);
    }

    public void queryByPlate(String licensePlate, NetworkCallback callback) {
        ApiClient.getInstance().getService().searchPeccancyRecords(
                Params.of("licensePlate", licensePlate)).enqueue(callback);
    }

    public void getAgentProgress(String licensePlate, String time, NetworkCallback callback) {
        ApiClient.getInstance().getService().searchPeccancyOrder(
                Params.of("licensePlate", licensePlate, "time", time)).enqueue(callback);
    }

    public void getCityList(String vehicleId, NetworkCallback callback) {
        // This asks for the car's order input rules through getInputOrdersRules; the vehicleId
        // alone selects them.
        ApiClient.getInstance().getService().getInputOrdersRules(Params.of("vehicleId", vehicleId)).enqueue(callback);
    }

    public void submitOrder(String vehicleId, String userId, String secondaryUniqueCode, String name, String phone,
                            String province, String time, NetworkCallback callback) {
        ApiClient.getInstance().getService().savePeccancyOrder(Params.of("vehicleId", vehicleId, "userId", userId,
                "secondaryUniqueCode", secondaryUniqueCode, "name", name, "phone", phone, "province", province,
                "time", time)).enqueue(callback);
    }

    public void createPrepayOrder(String orgCode, String userId, String orderId, String totalFee, NetworkCallback callback) {
        // totalFee goes out exactly as the caller formats it; no conversion or checking happens
        // here.
        ApiClient.getInstance().getService().payOrderChexingyi(Params.of("orgCode", orgCode, "userId", userId,
                "orderId", orderId, "totalFee", totalFee)).enqueue(callback);
    }

    /** type "1" driving licence of the car, "2" the driver's licence. */
    public void updateCertificate(String vehicleId, String userId, String oldUrl, String newUrl, String type,
                                  NetworkCallback callback) {
        // oldUrl names the image being replaced and newUrl its replacement; a null oldUrl is
        // dropped from the map by Params.of.
        ApiClient.getInstance().getService().uploadDrivingId(Params.of("vehicleId", vehicleId, "userId", userId,
                "oldUrl", oldUrl, "newUrl", newUrl, "type", type)).enqueue(callback);
    }
}
