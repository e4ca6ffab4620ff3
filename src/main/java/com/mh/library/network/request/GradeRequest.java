/*
 * Sends the user's two service ratings and free-text feedback; each method builds its map with
 * Params.of, which adds the login token when one is held, and enqueues the call so the answer
 * reaches the callback.
 */
package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * The user's two star ratings of the service, and written feedback.
 */
public class GradeRequest {

    public void grade(String orgCode, String qualityScore, String qualityTwoScore, NetworkCallback callback) {
        ApiClient.getInstance().getService().addAdviceScore(Params.of("orgCode", orgCode,
                "qualityScore", qualityScore, "qualityTwoScore", qualityTwoScore)).enqueue(callback);
    }

    /**
     * A null content is left out by Params.of, so no content field is sent at all.
     */
    public void addAdvice(String orgCode, String content, NetworkCallback callback) {
        ApiClient.getInstance().getService().addAdvice(Params.of("orgCode", orgCode, "content", content))
                .enqueue(callback);
    }
}
