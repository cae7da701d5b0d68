/*
 * Downloads the text at one URL and turns it into a TData holding a resource list and page count.
 * fetchResult sets result 1 with parsed data for any non-empty body. Otherwise it sets result 0
 * with an error message. onPreExecute and onPostExecute forward to the listener, so setListener
 * must be called before execute for the caller to see either event.
 */
package com.elnoren.mobile.resource.market;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MarketLoadTask extends MyAsyncTask<String, Void, TData<TList<Resource>>> {

    private Context context;
    private TaskCallback listener;

    public MarketLoadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TData<TList<Resource>> fetchResult(String... params) {
        // Only params[0] is used. An empty or missing body is treated as a failure.
        String result = NetworkUtils.getContent(params[0]);
        TData<TList<Resource>> resultData = new TData<>();
        if (StringUtils.isEmpty(result)) {
            // Both failure paths set result 0. Only the message differs: the string resource when
            // no network is available, a fixed retry notice otherwise.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                resultData.setResult(0);
                resultData.setErrorMsg(context.getString(R.string.validate_error_tip));
            } else {
                resultData.setResult(0);
                resultData.setErrorMsg("网络出错了，请稍后重试吧");
            }
        } else {
            // Success depends only on the body being non-empty. If parsing then fails, data still
            // exists, holding whatever list was built and a page count that may be 0.
            resultData.setResult(1);
            resultData.setData(parseChannels(result));
        }
        return resultData;
    }

    private TList<Resource> parseChannels(String result) {
        TList<Resource> finalResources = new TList<>();
        List<Resource> list = new ArrayList<>();
        int pageCount = 0;
        // Any exception is printed and swallowed. For example, a body of "{}" gives totalPage 0
        // through optInt and a null channelList passed to the parser.
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(result);
            pageCount = json.optInt("totalPage");
            JSONArray resourceArray = json.optJSONArray("channelList");
            ResourceParser.parseResources(list, resourceArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finalResources.setList(list);
        finalResources.setPageCount(pageCount);
        return finalResources;
    }

    @Override
    protected void onPostExecute(TData<TList<Resource>> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        // The listener is cleared after delivery, so the task stops referencing the caller's
        // callback once it has reported.
        listener = null;
    }

    @Override
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }
}
