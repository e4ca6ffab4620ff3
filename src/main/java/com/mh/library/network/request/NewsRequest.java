/*
 * Fetches pages of news or promotions and one item by id; page and pageSize go out as the strings
 * given, and Params.of adds the token and drops any null argument.
 */
package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * News ("0") and promotions ("1"), a page at a time, and one item's content.
 */
public class NewsRequest {

    public void getNewsList(String page, String pageSize, String type, String orgCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().getNews(Params.of("page", page, "pageSize", pageSize,
                "type", type, "orgCode", orgCode)).enqueue(callback);
    }

    public void getNewsDetail(String id, NetworkCallback callback) {
        ApiClient.getInstance().getService().searchNewsById(Params.of("id", id)).enqueue(callback);
    }
}
