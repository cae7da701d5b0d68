/*
 * Walks the map once, putting & between entries; keys are written as given and only values pass
 * through encode.
 */
package net.drarara.pay.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Joins parameters as a URL query: "k1=v1&k2=v2", values URL-encoded.
 */
public class MapUtils {

    public static String toParamString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        // Order follows the map's iteration, so a HashMap gives no fixed order; for {a="1 2",
        // b=null} in that order the result is "a=1+2&b=".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
