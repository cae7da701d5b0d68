package com.gartetor.loader;

import android.content.Context;
import android.webkit.CookieManager;

import com.gartetor.R;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * The fetch step of the loaders and JSON tasks: requests a url and keeps the response text as the
 * Result's raw data. The request is a GET, a form POST when pairs are given, or a multipart POST
 * when an entity is given; it goes through HttpURLConnection, so the JVM's proxy settings apply,
 * and carries the cookies of the app's cookie store (the ones the server sets are kept there).
 * Status stays 0 until a parser reads the raw data; a blank url, an empty reply or a failed
 * request also leave a message saying why.
 */
public class LoaderHelper {

    private static final int TIMEOUT_MILLIS = 30000;
    private static final String CHARSET = "UTF-8";

    public Result load(Context context, String url) {
        return load(context, url, null, null);
    }

    public Result load(Context context, String url, MultipartEntity entity) {
        return load(context, url, null, entity);
    }

    public Result load(Context context, String url, List<NameValuePair> params, MultipartEntity entity) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils.isBlank(url)) {
            return DataParser.processError(context, result, null, message(context, R.string.ftask_url_empty));
        }
        try {
            String rawData = fetch(url, params, entity);
            if (StringUtils.isBlank(rawData)) {
                int reason = context != null && !NetworkUtils.isNetworkAvailable(context)
                        ? R.string.ftask_no_network : R.string.ftask_data_empty;
                return DataParser.processError(context, result, null, message(context, reason));
            }
            result.setRawData(rawData);
        } catch (Exception e) {
            e.printStackTrace();
            DataParser.processError(context, result, e, null);
        }
        return result;
    }

    /**
     * The reply body of a 2xx answer, or null for any other status.
     */
    private static String fetch(String url, List<NameValuePair> params, MultipartEntity entity) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            String cookie = cookieFor(url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (entity != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                OutputStream out = connection.getOutputStream();
                entity.writeTo(out);
                out.close();
            } else if (params != null) {
                byte[] body = formBody(params).getBytes(CHARSET);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            keepCookies(url, connection.getHeaderFields());
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), CHARSET);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String formBody(List<NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    private static String cookieFor(String url) {
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            return cookie == null || cookie.length() == 0 ? null : cookie;
        } catch (Throwable e) {
            // no cookie store in this process
            return null;
        }
    }

    private static void keepCookies(String url, Map<String, List<String>> headers) {
        if (headers == null) {
            return;
        }
        try {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    for (String value : header.getValue()) {
                        CookieManager.getInstance().setCookie(url, value);
                    }
                }
            }
        } catch (Throwable e) {
            // no cookie store in this process
        }
    }

    private static String message(Context context, int resId) {
        return context != null ? context.getString(resId) : null;
    }
}
