package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * Binds a device (its IMEI and SIM phone) to a car.
 */
public class BindEquipmentRequest {

    public void bind(String imei, String vehicleId, String equipmentPhone, NetworkCallback callback) {
        ApiClient.getInstance().getService().getBoundEquipment(Params.of("imei", imei, "vehicleId", vehicleId,
                "equipmentPhone", equipmentPhone)).enqueue(callback);
    }
}
