/*
 * Parses JSON text with one shared Gson instance; the TypeToken overload keeps generic element
 * types that a plain Class loses to erasure.
 */
package com.mh.library.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonParser {
    private static final Gson gson = new Gson();

    public static <T> T parse(String json, TypeToken<T> type) {
        return gson.fromJson(json, type.getType());
    }

    public static <T> T parse(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
