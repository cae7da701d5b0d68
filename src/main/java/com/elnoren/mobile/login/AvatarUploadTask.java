package com.elnoren.mobile.login;

import android.content.Context;

import com.elnoren.mobile.ApiUrls2;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.to.TMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a new avatar picture: execute(uid, filePath) posts the file with the uid to
 * ApiUrls2.uploadHeadPicUrl and answers the server's TMsg, whose msg is the new avatar's address
 * when result is 1. Progress is reported as a percentage (Integer). A failed request answers a TMsg
 * with result 0 and the error text.
 */
public class AvatarUploadTask extends MyAsyncTask<String, Integer, TMsg<String>> {

    private static final MediaType IMAGE = MediaType.parse("image/*");

    private final Context context;

    public AvatarUploadTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected TMsg<String> doInBackground(String... params) {
        String uid = params[0];
        File file = new File(params[1]);
        publishProgress(0);
        try {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("uid", uid)
                    .addFormDataPart("file", file.getName(), RequestBody.create(IMAGE, file))
                    .build();
            Request request = new Request.Builder().url(ApiUrls2.uploadHeadPicUrl).post(body).build();
            Response response = new OkHttpClient().newCall(request).execute();
            try {
                TMsg<String> msg = new Gson().fromJson(response.body().string(), new TypeToken<TMsg<String>>() {
                }.getType());
                publishProgress(100);
                return msg != null ? msg : failure(null);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return failure(e.getMessage());
        }
    }

    private static TMsg<String> failure(String errorMsg) {
        TMsg<String> msg = new TMsg<String>();
        msg.setResult(0);
        msg.setErrorMsg(errorMsg);
        return msg;
    }
}
