package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * Shop entries: untitled ones are banners, titled ones goods.
 */
public class ShopApi {

    public void getShopList(String orgCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().findShopList(Params.of("orgCode", orgCode)).enqueue(callback);
    }
}
