package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * The door keypad password of a device: set it, and read back the keypad settings
 * ([{"keyboardPassword":...}]).
 */
public class DoorPasswordApi {

    /** settings: a JSON object such as {"keyboardPassword":"12345600"}. */
    public void configPassword(String vehicleHWId, String settings, NetworkCallback callback) {
        ApiClient.getInstance().getService().setKeyboardPassword(
                Params.of("vehicleHWId", vehicleHWId, "settings", settings)).enqueue(callback);
    }

    public void getKeyboardList(String vehicleHWId, NetworkCallback callback) {
        ApiClient.getInstance().getService().searchKeyboardPassword(
                Params.of("vehicleHWId", vehicleHWId, "field", "keyboardPassword")).enqueue(callback);
    }
}
