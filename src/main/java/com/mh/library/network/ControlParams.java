package com.mh.library.network;

import java.util.HashMap;
import java.util.Map;

/** The login token, and the command bodies of the car controls. */
public class ControlParams {
    /** Set from the login answer; requests after login send it as "token". */
    public static String token;

    public Map<String, String> buildEngine(String state) {
        return command("engine", state);
    }

    public Map<String, String> buildDefend(String state) {
        return command("defend", state);
    }

    public Map<String, String> buildTrunk(String state) {
        return command("trunk", state);
    }

    public Map<String, String> buildSearch(String state) {
        return command("search", state);
    }

    public Map<String, String> buildQuery(String state) {
        return command("query", state);
    }

    private Map<String, String> command(String name, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(name, value);
        return map;
    }
}
