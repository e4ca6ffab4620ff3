/*
 * Supplies ServicePayFragment's two request hooks with ServiceRequest's data-package calls.
 * Nothing else is overridden, so only the endpoints differ from the plain service renewal, not the
 * screen.
 */
package com.rendania.fragment;

import com.rendania.api.NetworkCallback;
import com.mh.library.network.request.ServiceRequest;

/** 流量续费: the service renewal over the data packages. */
public class FluxPayFragment extends ServicePayFragment {

	@Override
	protected void requestPackages(String orgCode, String brandId, String type, NetworkCallback callback) {
		new ServiceRequest().getFluxPackages(orgCode, brandId, type, callback);
	}

	@Override
	protected void requestOrder(String orgCode, String packId, String price, String equipmentId,
			NetworkCallback callback) {
		new ServiceRequest().createFluxPayOrder(orgCode, packId, price, equipmentId, callback);
	}
}
