package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * The DIP switches of a car's device: list them, set one.
 */
public class TerminalApi {

    public void getDialSwitches(String vehicleHWId, NetworkCallback callback) {
        ApiClient.getInstance().getService().getDialAllList(Params.of("vehicleHWId", vehicleHWId)).enqueue(callback);
    }

    /** dialSwitch: the command JSON ({"dialSwitch":"[type,value]"}); value: the new switchFlag. */
    public void setDialSwitch(String id, String vehicleHWId, String dialSwitch, String value, NetworkCallback callback) {
        ApiClient.getInstance().getService().updateVehicleSwitch(Params.of("id", id, "vehicleHWId", vehicleHWId,
                "dialSwitch", dialSwitch, "value", value)).enqueue(callback);
    }
}
