package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * The user's two star ratings of the service.
 */
public class GradeRequest {

    public void grade(String orgCode, String qualityScore, String qualityTwoScore, NetworkCallback callback) {
        ApiClient.getInstance().getService().addAdviceScore(Params.of("orgCode", orgCode,
                "qualityScore", qualityScore, "qualityTwoScore", qualityTwoScore)).enqueue(callback);
    }
}
