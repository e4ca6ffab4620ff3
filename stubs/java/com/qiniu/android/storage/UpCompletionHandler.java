/* Stand-in for the Qiniu storage SDK (not served here): told, on the main thread, how an upload
 * ended; response is {"key":..,"hash":..} when it went well, null otherwise. */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
