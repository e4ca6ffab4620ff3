package com.mh.library.network.request;

import com.mh.library.network.ControlParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameter map of a request: the login token (when there is one), then the given name/value
 * pairs. Null values are left out, as retrofit refuses them.
 */
public final class Params {

    private Params() {
    }

    public static Map<String, String> of(String... namesAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        if (ControlParams.token != null) {
            params.put("token", ControlParams.token);
        }
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                params.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return params;
    }
}
