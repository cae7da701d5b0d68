package com.elnoren.mobile.group;

import android.content.Context;

import com.gartetor.common.GsonProvider;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.to.TData;

/**
 * Requests one url of the group/note services (praise and the like) in the background and
 * hands the callback the server's answer as a TData ({"result":..,"msg":..,"errorMsg":..});
 * a failed request gives result 0 with the error message.
 */
public class GroupRequestTask extends MyAsyncTask<String, Object, TData> {

    private final Context context;

    public GroupRequestTask(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Runs the request of urls[0].
     */
    public void start(String[] urls) {
        execute(urls);
    }

    /**
     * Same as start.
     */
    public void executeUrls(String[] urls) {
        execute(urls);
    }

    @Override
    protected TData fetchResult(String... urls) {
        Result result = new LoaderHelper().load(context, urls[0]);
        TData data = null;
        try {
            data = GsonProvider.getGson().fromJson(result.getRawData(), TData.class);
        } catch (Exception e) {
            // falls through to the failure answer
        }
        if (data == null) {
            data = new TData();
            data.setResult(0);
            data.setErrorMsg(result.getMessage());
        }
        return data;
    }
}
