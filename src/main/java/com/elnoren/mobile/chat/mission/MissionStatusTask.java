/*
 * Fetches mission status JSON off the main thread and passes the parsed result to an optional
 * listener. onPreExecute calls onStart on the UI thread, doInBackground builds the URL and
 * downloads and parses the response, and onPostExecute hands the bean to onResult. Network and
 * parse failures do not throw; they produce a bean carrying an error message, so the result given
 * to onResult is never null. The listener must be set before execute for onStart to fire.
 */
package com.elnoren.mobile.chat.mission;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MissionStatusTask extends AsyncTask<String, Integer, MissionStatusBean> {

    public Context context;

    private MissionStatusListener listener;

    @Override
    protected MissionStatusBean doInBackground(String... params) {
        return fetchMissionStatus(params);
    }

    @Override
    protected void onPostExecute(MissionStatusBean result) {
        deliverResult(result);
    }

    /**
     * params[0] is required; the next three are optional and default to "", "" and "20". For
     * example, execute(id) builds the URL as if called with (id, "", "", "20").
     */
    protected MissionStatusBean fetchMissionStatus(String... params) {
        // Built before the request so every failure branch (an empty response, a
        // JsonParseException or a null parse) returns the same bean.
        MissionStatusBean apiError = new MissionStatusBean();//标识网络访问错误
        apiError.setMessage("访问网络出错");
        String missionStatusUrl = ApiUrls.getMissionStatusUrl(params[0],
                params.length > 1 ? params[1] : "",
                params.length > 2 ? params[2] : "",
                params.length > 3 ? params[3] : "20");

        String json = NetworkUtils.getContent(missionStatusUrl);
        if (json != null && json.length() > 0) {
            Gson g = GsonProvider.getGson();
            MissionStatusBean highRecsBean;
            try {
                highRecsBean = g.fromJson(json, MissionStatusBean.class);
            } catch (JsonParseException e) {
                return apiError;
            }
            if (highRecsBean != null) {
                return highRecsBean;
            } else {
                return apiError;
            }
        } else {
            return apiError;
        }
    }


    /**
     * Runs on the UI thread through onPostExecute; without a listener the result is dropped.
     */
    protected void deliverResult(MissionStatusBean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    public void setListener(MissionStatusListener listener) {
        this.listener = listener;
    }

    /**
     * onStart fires before the download, and onResult fires after it with either the parsed bean
     * or the error bean.
     */
    public interface MissionStatusListener {
        void onStart();

        void onResult(MissionStatusBean result);
    }
}
