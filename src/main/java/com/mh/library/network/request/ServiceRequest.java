/*
 * Two parallel sets of calls for a car device's packages: service packages (getPayPackages,
 * createPayOrder, getPayHistory) and flux packages (the three Flux methods), with the same
 * parameters in each set. Every method builds its map with Params.of and enqueues on the shared
 * ApiClient service. Results arrive only through the callback.
 */
package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * Service and data packages of a car's device: the offer, a payment order, the paid history.
 */
public class ServiceRequest {

    public void getPayPackages(String orgCode, String brandId, String type, NetworkCallback callback) {
        ApiClient.getInstance().getService().getPackageList(Params.of("orgCode", orgCode, "brandId", brandId,
                "type", type)).enqueue(callback);
    }

    /**
     * equipmentId names the device the order is for, the same key getPayHistory takes; price is
     * sent as the caller formats it.
     */
    public void createPayOrder(String orgCode, String packId, String price, String equipmentId, NetworkCallback callback) {
        ApiClient.getInstance().getService().payOrderWeixin(Params.of("orgCode", orgCode, "packId", packId,
                "price", price, "equipmentId", equipmentId)).enqueue(callback);
    }

    public void getPayHistory(String equipmentId, NetworkCallback callback) {
        ApiClient.getInstance().getService().getPackageOrderHistory(
                Params.of("equipmentId", equipmentId)).enqueue(callback);
    }

    public void getFluxPackages(String orgCode, String brandId, String type, NetworkCallback callback) {
        ApiClient.getInstance().getService().getPackageFlowList(Params.of("orgCode", orgCode, "brandId", brandId,
                "type", type)).enqueue(callback);
    }

    /**
     * Same parameters as createPayOrder, sent to payOrderFlowWeixin instead.
     */
    public void createFluxPayOrder(String orgCode, String packId, String price, String equipmentId, NetworkCallback callback) {
        ApiClient.getInstance().getService().payOrderFlowWeixin(Params.of("orgCode", orgCode, "packId", packId,
                "price", price, "equipmentId", equipmentId)).enqueue(callback);
    }

    /**
     * Keyed by equipmentId alone, like getPayHistory.
     */
    public void getFluxPayHistory(String equipmentId, NetworkCallback callback) {
        ApiClient.getInstance().getService().getOrderFlowHistory(
                Params.of("equipmentId", equipmentId)).enqueue(callback);
    }
}
