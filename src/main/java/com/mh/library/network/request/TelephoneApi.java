/*
 * Reads, adds and removes a car's rescue contacts; each call carries vehicleId, and Params.of adds
 * the login token when one is held.
 */
package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * The rescue contacts called after a collision alert of a car.
 */
public class TelephoneApi {

    public void getContacts(String vehicleId, NetworkCallback callback) {
        ApiClient.getInstance().getService().queryRescueTelephone(Params.of("vehicleId", vehicleId)).enqueue(callback);
    }

    public void addContact(String vehicleId, String phoneName, String phoneNumber, NetworkCallback callback) {
        ApiClient.getInstance().getService().setRescueTelephone(Params.of("vehicleId", vehicleId,
                "phoneName", phoneName, "phoneNumber", phoneNumber)).enqueue(callback);
    }

    /**
     * Only the phone number picks the contact to delete; the phoneName given to addContact is not
     * sent.
     */
    public void deleteContact(String vehicleId, String phoneNumber, NetworkCallback callback) {
        ApiClient.getInstance().getService().deleteRescueTelephone(Params.of("vehicleId", vehicleId,
                "phoneNumber", phoneNumber)).enqueue(callback);
    }
}
