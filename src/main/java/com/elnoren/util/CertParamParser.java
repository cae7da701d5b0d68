package com.elnoren.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a certificate parameter string of "key=value" pairs separated by ";" or "&", for example
 * "ver=2;un=reader;type=1;unit=3". Keys are matched ignoring case.
 */
public class CertParamParser {

    private final Map<String, String> values = new HashMap<String, String>();

    public void parse(String params) {
        values.clear();
        if (params == null) {
            return;
        }
        for (String pair : params.split("[;&]")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            values.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
        }
    }

    /** The value of the key, or null when the string has none. */
    public String getValue(String key) {
        return key == null ? null : values.get(key.toLowerCase());
    }
}
