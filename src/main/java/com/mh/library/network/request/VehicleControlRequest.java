package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * A user's cars and their remote control: bind, choose, delete, co-owners, positions, commands,
 * and the after-sale phone numbers.
 */
public class VehicleControlRequest {

    /** Binds the car to the logged-in user and makes it the chosen car. */
    public void bindVehicle(String vehicleId, NetworkCallback callback) {
        ApiClient.getInstance().getService().getBoundVehicle(Params.of("vehicleId", vehicleId)).enqueue(callback);
    }

    public void chooseCar(String vehicleId, NetworkCallback callback) {
        ApiClient.getInstance().getService().chooseVehicle(Params.of("vehicleId", vehicleId)).enqueue(callback);
    }

    public void deleteVehicle(String vehicleId, NetworkCallback callback) {
        ApiClient.getInstance().getService().deleteBoundVehicle(Params.of("vehicleId", vehicleId)).enqueue(callback);
    }

    /** Hands the car over to the user with this phone number. */
    public void transferVehicle(String vehicleId, String mobile, NetworkCallback callback) {
        ApiClient.getInstance().getService().transferVehicle(
                Params.of("vehicleId", vehicleId, "mobile", mobile)).enqueue(callback);
    }

    /** userIds: comma-separated ids of the co-owners to unbind. */
    public void deleteBindingUsers(String vehicleId, String userIds, NetworkCallback callback) {
        ApiClient.getInstance().getService().deleteBoundUser(
                Params.of("vehicleId", vehicleId, "userIds", userIds)).enqueue(callback);
    }

    /** The answer is {"positions":[...]}. */
    public void queryPositions(String vehicleHWId, String userType, String clientType, NetworkCallback callback) {
        ApiClient.getInstance().getService().getVehiclePositions(Params.of("vehicleHWId", vehicleHWId,
                "userType", userType, "clientType", clientType)).enqueue(callback);
    }

    /** command: the JSON of ControlParams.buildXxx; time: the engine run time index of a start. */
    public void sendCommand(String userId, String userType, String clientType, String vehicleHWId, String orgCode,
                            String time, String command, NetworkCallback callback) {
        ApiClient.getInstance().getService().getVehicleControls(Params.of("userId", userId, "userType", userType,
                "clientType", clientType, "vehicleHWId", vehicleHWId, "orgCode", orgCode, "time", time,
                "command", command)).enqueue(callback);
    }

    public void requestCallNumbers(String orgCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().queryConfigByType(
                Params.of("orgCode", orgCode, "type", "callNumber")).enqueue(callback);
    }
}
