package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * The car catalogue: brands, the styles of a brand, the models of a style.
 */
public class CarModelApi {

    public void getCarBrands(NetworkCallback callback) {
        ApiClient.getInstance().getService().getBrands(Params.of()).enqueue(callback);
    }

    public void getStyles(String brandId, NetworkCallback callback) {
        ApiClient.getInstance().getService().getStyles(Params.of("brandId", brandId)).enqueue(callback);
    }

    public void getModels(String styleId, NetworkCallback callback) {
        ApiClient.getInstance().getService().getModels(Params.of("styleId", styleId)).enqueue(callback);
    }
}
