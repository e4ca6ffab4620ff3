package com.rendania.fragment;

import com.rendania.api.NetworkCallback;
import com.mh.library.network.request.ServiceRequest;

/** 流量充值记录: the service pay history over the data-package orders. */
public class FluxPayHistoryFragment extends ServicePayHistoryFragment {

	@Override
	protected void requestHistory(String equipmentId, NetworkCallback callback) {
		new ServiceRequest().getFluxPayHistory(equipmentId, callback);
	}
}
