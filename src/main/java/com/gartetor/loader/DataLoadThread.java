package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.util.StringUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * The DataLoader request on a plain thread: args holds "apiUrl" and optionally "parameters";
 * a multipart entity makes it a multipart POST. When done, the listener is called on this thread
 * with whether a reply came back, the task id and the Result holding the raw reply.
 */
public class DataLoadThread extends Thread {

    private final Context context;
    private final int taskId;
    private final String apiUrl;
    private final List<NameValuePair> parameters;
    private final MultipartEntity entity;
    private OnCompleteListener onCompleteListener;

    public DataLoadThread(Context context, int taskId, Bundle args) {
        this(context, taskId, args, null);
    }

    public DataLoadThread(Context context, int taskId, Bundle args, MultipartEntity entity) {
        this.context = context;
        this.taskId = taskId;
        this.apiUrl = args != null ? args.getString("apiUrl") : null;
        this.parameters = args != null ? (List<NameValuePair>) args.getSerializable("parameters") : null;
        this.entity = entity;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    @Override
    public void run() {
        Result result = new LoaderHelper().load(context, apiUrl, parameters, entity);
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(context, !StringUtils.isBlank(result.getRawData()), taskId, result);
        }
    }

    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, boolean success, int taskId, Result result);
    }
}
