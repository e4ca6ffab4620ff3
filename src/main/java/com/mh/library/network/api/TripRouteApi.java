package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * What the server knows of the user's cars: the car list, body status, device settings, trips and
 * their traces, co-owners and their control rights, a device's SIM phone.
 */
public class TripRouteApi {

    public void queryUserCars(String orgCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().searchVehicleByUser(Params.of("orgCode", orgCode)).enqueue(callback);
    }

    /** The answer is a list holding the car's body status. */
    public void queryCarStatus(String vehicleHWId, String userType, String clientType, String statusType,
                               NetworkCallback callback) {
        ApiClient.getInstance().getService().getVehicleStatus(Params.of("vehicleHWId", vehicleHWId,
                "userType", userType, "clientType", clientType, "statusType", statusType)).enqueue(callback);
    }

    /** One device setting (gpsFlag, trimCode, sleepStatus, chipVersion...): the answer is [{field:value}]. */
    public void queryField(String vehicleHWId, String field, NetworkCallback callback) {
        ApiClient.getInstance().getService().searchSetting(
                Params.of("vehicleHWId", vehicleHWId, "field", field)).enqueue(callback);
    }

    /** Times as "yyyy-MM-ddTHH:mm:ss+08:00"; the answer is {"trips":[...]}. */
    public void queryTrips(String beginTime, String endTime, String clientType, String vehicleHWId,
                           NetworkCallback callback) {
        ApiClient.getInstance().getService().getTrips(Params.of("beginTime", beginTime, "endTime", endTime,
                "clientType", clientType, "vehicleHWId", vehicleHWId)).enqueue(callback);
    }

    /** The answer is {"trace":[{lat, lon}...]}. */
    public void queryTrack(String vehicleHWId, String clientType, String tripId, String coordType,
                           NetworkCallback callback) {
        ApiClient.getInstance().getService().getTraces(Params.of("vehicleHWId", vehicleHWId,
                "clientType", clientType, "tripId", tripId, "coordType", coordType)).enqueue(callback);
    }

    public void deleteTrip(String vehicleHWId, String tripId, NetworkCallback callback) {
        ApiClient.getInstance().getService().hideTraces(
                Params.of("vehicleHWId", vehicleHWId, "tripId", tripId)).enqueue(callback);
    }

    public void getBindingUsers(String vehicleId, NetworkCallback callback) {
        ApiClient.getInstance().getService().searchBoundUsers(Params.of("vehicleId", vehicleId)).enqueue(callback);
    }

    /** controlFlag "1" lets the bound user control the car, "0" takes it back. */
    public void setControlFlag(String userId, String vehicleId, String controlFlag, NetworkCallback callback) {
        ApiClient.getInstance().getService().authorizeControl(Params.of("userId", userId, "vehicleId", vehicleId,
                "controlFlag", controlFlag)).enqueue(callback);
    }

    /** The answer is the SIM phone number of the device. */
    public void getEquipmentPhone(String imei, String vehicleId, NetworkCallback callback) {
        ApiClient.getInstance().getService().matchEquipment(
                Params.of("imei", imei, "vehicleId", vehicleId)).enqueue(callback);
    }
}
