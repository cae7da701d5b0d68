/*
 * get and post both hand their connection to read, which checks for HTTP 200, reads the whole body
 * as UTF-8 JSON and keeps only its "sign" and "result" values. get puts the parameters in the
 * query string, post sends them form-encoded in the body; both throw IOException on network errors
 * or a status other than 200.
 */
package net.drarara.pay.util;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The pay server's calls. The server answers {"sign": "...", "result": "..."}; the map returned
 * holds "sign" and "result" (the result as the text that was signed) for the caller to verify.
 */
public class HttpUtils2 {

    private static final int TIMEOUT_MS = 30000;

    public static Map<String, String> get(String url, Map<String, String> params) throws IOException {
        String query = MapUtils.toParamString(params);
        // With url "u?a=1" and params {b="x y"} the request goes to "u?a=1&b=x+y"; with no
        // parameters the url is used unchanged.
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
        connection.setRequestMethod("GET");
        return read(connection);
    }

    public static Map<String, String> post(String url, Map<String, String> params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Timeouts are set before getOutputStream, which opens the connection, so they already
        // apply to the connect.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(MapUtils.toParamString(params).getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return read(connection);
    }

    private static Map<String, String> read(HttpURLConnection connection) throws IOException {
        // Set again here so that get, which sets none itself, also gets the 30-second limits.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // An empty body parses to null and gives an empty map, so callers see null for both
            // keys; a body that is not JSON makes parseObject throw a runtime exception.
            JSONObject json = JSONObject.parseObject(body.toString("UTF-8"));
            Map<String, String> result = new HashMap<>();
            if (json != null) {
                result.put("sign", json.getString("sign"));
                result.put("result", json.getString("result"));
            }
            return result;
        } finally {
            connection.disconnect();
        }
    }
}
