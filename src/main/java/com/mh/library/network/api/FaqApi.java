package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * FAQ documents of a kind ("000001" before login, "000021" troubleshooting), a page at a time,
 * optionally filtered by a keyword.
 */
public class FaqApi {

    public void queryFaqList(String docType, String offset, String pageSize, String questionType, String keyword,
                             NetworkCallback callback) {
        ApiClient.getInstance().getService().obtainAppFaqHelpDocument(Params.of("docType", docType,
                "offset", offset, "pageSize", pageSize, "questionType", questionType, "keyword", keyword))
                .enqueue(callback);
    }
}
