/*
 * Each method packs its string arguments into key/value pairs with Params.of and enqueues the
 * matching ApiService call. It returns at once, and the callback runs later on the main thread.
 */
package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * Alert types, and a car's alert history a page at a time (the answer is {"alerts":[...]}).
 */
public class AlertApi {

    public void getAlertTypes(String orgCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().filterAlertTypes(Params.of("orgCode", orgCode)).enqueue(callback);
    }

    /**
     * All eight filters are strings passed through unchanged, so page numbers and times must
     * already be formatted as the server expects.
     */
    public void getAlertsHistory(String pageNo, String pageSize, String beginTime, String endTime, String vehicleHWId,
                                 String alertForm, String alertTypeId, String clientType, NetworkCallback callback) {
        ApiClient.getInstance().getService().filterAlerts(Params.of("pageNo", pageNo, "pageSize", pageSize,
                "beginTime", beginTime, "endTime", endTime, "vehicleHWId", vehicleHWId, "alertForm", alertForm,
                "alertTypeId", alertTypeId, "clientType", clientType)).enqueue(callback);
    }
}
