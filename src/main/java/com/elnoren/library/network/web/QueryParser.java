/*
 * Splits a URL query string into an insertion-ordered map from parameter names to URL-decoded
 * values. parseUrlQuery reads the query part of a URL and gives an empty map, never null, for a
 * null URL or an empty result.
 */
package com.elnoren.library.network.web;

import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingSupplier;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class QueryParser {
    private QueryParser() {
    }

    public static Map<String, String> parseUrlQuery(URL url) {
        Map<String, String> params = null;
        if (url != null) {
            params = parseQuery(url.getQuery());
        }
        if (params == null) {
            params = new LinkedHashMap<>();
        }

        return params;
    }

    public static Map<String, String> parseQuery(final String query) {
        LinkedHashMap<String, String> map = RunUtil.getOrElse(new LinkedHashMap<String, String>(), new ThrowingSupplier<LinkedHashMap<String, String>>() {
                    @Override
                    public LinkedHashMap<String, String> get() throws Throwable {
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        if (EmptyUtil.isNotBlank(query)) {
                            String[] kvs = query.split("&");
                            if (kvs != null) {
                                for (String item : kvs) {
                                    int index = item.indexOf("=");
                                    // A pair with no '=', or one that starts with '=', keeps the
                                    // whole trimmed item as its key and a null value; for example
                                    // "a=1&b&=x&c=%20y" gives a→"1", b→null, "=x"→null and c→" y".
                                    // Keys are never URL-decoded.
                                    String key = (index > 0 ? item.substring(0, index) : item).trim();
                                    String value = null;
                                    try {
                                        // "k=" with nothing after the sign also gives a null
                                        // value, not an empty string.
                                        if (index > 0 && item.length() > index + 1) {
                                            value = URLDecoder.decode(item.substring(index + 1), "UTF-8");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (EmptyUtil.isNotBlank(key)) {
                                        // A repeated key keeps its first position but takes the
                                        // last value, because LinkedHashMap.put replaces it; empty
                                        // items from "&&" give blank keys and are skipped.
                                        map.put(key, value);
                                    }
                                }
                            }
                        }

                        return map;
                    }
                }
        );
        return map;
    }
}
