package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * Timed starts of a car: list, save (a new one when id is empty), delete.
 */
public class FiringRequest {

    public void getFirings(String vehicleHWId, NetworkCallback callback) {
        ApiClient.getInstance().getService().searchVehicleTimeStart(
                Params.of("vehicleHWId", vehicleHWId)).enqueue(callback);
    }

    /** milliSecond: time of day (weekly start, weeks "1,3,7") or delay from now (weeks empty). */
    public void saveBespokeFiring(String orgCode, String vehicleHWId, String userId, String id, String milliSecond,
                                  String weeks, String switchFlag, String type, NetworkCallback callback) {
        ApiClient.getInstance().getService().getVehicleTimeStart(Params.of("orgCode", orgCode,
                "vehicleHWId", vehicleHWId, "userId", userId, "id", id, "milliSecond", milliSecond,
                "weeks", weeks, "switchFlag", switchFlag, "type", type)).enqueue(callback);
    }

    public void deleteFiring(String id, NetworkCallback callback) {
        ApiClient.getInstance().getService().deleteVehicleTimeStart(Params.of("id", id)).enqueue(callback);
    }
}
