/*
 * Splits a query of name=value pairs joined by "&" into a map from each name to all its values in
 * order of appearance, then returns first values on lookup. parseQuery must succeed before
 * getFirstValue is called, because the map is only created there.
 */
package com.elnoren.reader.pdz.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析uri参数为map
 */
public class QueryParser {

    private String query;
    private Map<String, String[]> params;
    
    /**
     * 解析uri参数为map
     * @param query query = param + "=" + value [+ "&" [+ query]]
     */
    public int parseQuery(String query) {
        final int kQueryNull = -1;
        final int kParseFlagsFail = -3;
        
        if (query == null || query.length() == 0) {
            // Null or empty input returns -1 and leaves any earlier map untouched.
            return kQueryNull;
        }
        
        if (query == null || query.length() == 0) {
            return kParseFlagsFail;
        }
        
        params = new HashMap<String, String[]>();
        
        int start = 0, and;
        do {
            String param;
            String[] values;
            // indexOf gives -1 when no "&" remains, so "and" becomes 0 and the loop ends after
            // this last segment.
            and = query.indexOf('&', start) + 1;
            if (and > 0) {
                param = query.substring(start, and - 1);
                start = and;
            } else {
                param = query.substring(start);
            }
            values = param.split("=");
            String key = values[0];
            // A pair without "=" gets an empty value, e.g. "a&b=2" stores a → [""] and b → ["2"];
            // a repeated key grows its array by copying, so "k=1&k=2" gives k → ["1", "2"].
            String value = (values.length == 1) ? "" : values[1];
            String[] vals;
            if (params.containsKey(key)) {
                String[] v = params.get(key);
                vals = new String[v.length + 1];
                System.arraycopy(v, 0, vals, 0, v.length);
                vals[vals.length - 1] = value;
            } else {
                vals = new String[]{ value };
            }
            params.put(key, vals);
        } while (and > 0);

        return 0;
    }
    
    /**
     * 查询参数第一个取值
     */
    public String getFirstValue(String param) {
        String[] values = params.get(param);
        if (values != null && values.length > 0) {
            return values[0];
        } else {
            return null;
        }
    }
}
