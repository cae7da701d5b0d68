package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Turns a recording into text through the speech service: the audio file is posted with its sample rate and format,
 * and the service answers a TData of VoiceToTextResult (result 1 with the text, else an error). The callback hears
 * that TData, or one with result 0 when the request failed.
 */
public class VoiceToTextClient {
    /** The speech service. */
    public static final String SPEECH_URL = "http://api.example/apis/other/voiceToText";

    private static VoiceToTextClient instance;

    private final Context context;

    private VoiceToTextClient(Context context) {
        this.context = context;
    }

    public static synchronized VoiceToTextClient getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceToTextClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Recognizes the audio file. uid and msgId, when given, tell the service whose message it is; rate is the
     * sample rate in Hz and format the audio's format ("pcm", "amr"...).
     */
    public void recognize(final String uid, final String msgId, final File file, final int rate, final String format,
                          final TaskCallback callback) {
        new AsyncTask<Void, Void, TData<VoiceToTextResult>>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected TData<VoiceToTextResult> doInBackground(Void... voids) {
                return request(uid, msgId, file, rate, format);
            }

            @Override
            protected void onPostExecute(TData<VoiceToTextResult> data) {
                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    TData<VoiceToTextResult> request(String uid, String msgId, File file, int rate, String format) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("rate", String.valueOf(rate))
                    .addFormDataPart("format", format == null ? "" : format)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
            if (uid != null) {
                builder.addFormDataPart("uid", uid);
            }
            if (msgId != null) {
                builder.addFormDataPart("msgId", msgId);
            }
            Request request = new Request.Builder().url(SPEECH_URL).post(builder.build()).build();
            Response response = new OkHttpClient().newCall(request).execute();
            try {
                String body = response.body() == null ? null : response.body().string();
                TData<VoiceToTextResult> data = body == null ? null
                        : GsonProvider.getGson().<TData<VoiceToTextResult>>fromJson(body, new VoiceToTextResultTypeToken(this).getType());
                return data != null ? data : failed("empty answer");
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return failed(e.getMessage());
        }
    }

    private static TData<VoiceToTextResult> failed(String message) {
        TData<VoiceToTextResult> data = new TData<>();
        data.setResult(0);
        data.setErrorMsg(message);
        return data;
    }

    /**
     * Carries the generic type TData<VoiceToTextResult> for Gson parsing.
     */
    static class VoiceToTextResultTypeToken extends TypeToken<TData<VoiceToTextResult>> {
        VoiceToTextResultTypeToken(VoiceToTextClient voiceToTextClient) {
        }
    }
}
