/* Stand-in for the Qiniu storage SDK (a storage server, not served here): put() keeps the bytes in
 * memory under their key (read back with getStored) and answers through the handler on the main
 * thread; an upload without a token is refused with status 401. */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class UploadManager {
    private static final Map<String, byte[]> stored = new HashMap<String, byte[]>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void put(byte[] data, final String key, String token, final UpCompletionHandler handler,
            UploadOptions options) {
        final ResponseInfo info;
        JSONObject response = null;
        if (token == null || token.length() == 0) {
            info = new ResponseInfo(401, "no upload token");
        } else {
            synchronized (stored) {
                stored.put(key, data.clone());
            }
            info = new ResponseInfo(200, null);
            try {
                StringBuilder hash = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                    hash.append(String.format("%02x", b));
                }
                response = new JSONObject().put("key", key).put("hash", hash.toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        final JSONObject answer = response;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, answer);
            }
        });
    }

    /** For tests: the bytes uploaded under this key, or null. */
    public static byte[] getStored(String key) {
        synchronized (stored) {
            return stored.get(key);
        }
    }
}
