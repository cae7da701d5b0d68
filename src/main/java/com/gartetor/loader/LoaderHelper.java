package com.gartetor.loader;

import android.content.Context;

import com.gartetor.R;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * The fetch step of the loaders: requests a url and keeps the response text as the Result's raw
 * data. The request is a GET, a form POST when pairs are given, or a multipart POST when an
 * entity is given. Status stays 0 until a parser reads the raw data; a blank url, an empty reply
 * or a failed request also leave a message saying why.
 */
public class LoaderHelper {

    public Result load(Context context, String url) {
        return load(context, url, null, null);
    }

    public Result load(Context context, String url, MultipartEntity entity) {
        return load(context, url, null, entity);
    }

    public Result load(Context context, String url, List<NameValuePair> params, MultipartEntity entity) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isBlank(url)) {
            return DataParser.processError(context, result, null, message(context, R.string.ftask_url_empty));
        }
        try {
            String rawData;
            if (entity != null) {
                rawData = NetworkUtils2.postEntity(url, entity);
            } else if (params != null) {
                rawData = NetworkUtils2.requestString(url, params);
            } else {
                rawData = NetworkUtils2.getContent(url);
            }
            if (StringUtils3.isBlank(rawData)) {
                int reason = context != null && !NetworkUtils2.isNetworkAvailable(context)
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

    private static String message(Context context, int resId) {
        return context != null ? context.getString(resId) : null;
    }
}
