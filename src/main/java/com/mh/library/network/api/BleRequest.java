package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * The device's Bluetooth name and PIN; the device confirms each by a push.
 */
public class BleRequest {

    public void setBleName(String vehicleId, String bleName, NetworkCallback callback) {
        ApiClient.getInstance().getService().setBluetoothName(
                Params.of("vehicleId", vehicleId, "bleName", bleName)).enqueue(callback);
    }

    /** blePassword: each digit with a leading "0" ("123456" is "010203040506"). */
    public void setBlePassword(String blePassword, String vehicleHWId, NetworkCallback callback) {
        ApiClient.getInstance().getService().getSettingsB8(Params.of("vehicleHWId", vehicleHWId,
                "settings", "{\"blePassword\":\"" + blePassword + "\"}")).enqueue(callback);
    }
}
