package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * The LCD remote keys of a car: bind one (binding a bound key again renames it), or unbind it.
 */
public class KeyApi {

    public void bind(String vehicleId, String keyCode, String aliasName, NetworkCallback callback) {
        ApiClient.getInstance().getService().bindKey(Params.of("vehicleId", vehicleId, "keyCode", keyCode,
                "aliasName", aliasName)).enqueue(callback);
    }

    public void delete(String vehicleId, String keyCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().unbindKey(
                Params.of("vehicleId", vehicleId, "keyCode", keyCode)).enqueue(callback);
    }
}
