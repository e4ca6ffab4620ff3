package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * Binds the logged-in user to another owner's car as co-owner, with the SMS code sent to the
 * owner's phone.
 */
public class BindingUserRequest {

    public void bindCar(String ownerPhone, String smsCode, String vehicleId, NetworkCallback callback) {
        ApiClient.getInstance().getService().getBoundVehicle(
                Params.of("ownerPhone", ownerPhone, "smsCode", smsCode, "vehicleId", vehicleId)).enqueue(callback);
    }
}
