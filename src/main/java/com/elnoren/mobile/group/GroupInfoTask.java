/*
 * Loads one group's details on a background thread and hands the parsed result to an optional
 * TaskCallback. doInBackground passes its arguments to fetchGroup, which requests the first one as
 * a URL with the stored name-value pairs and parses the reply; onPostExecute then routes it
 * through deliverResult to the listener. Set the listener before the task starts, or its
 * onPreExecute hook is skipped.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.R;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class GroupInfoTask extends MyAsyncTask {

    private TaskCallback listener;
    private Context context;
    private List<NameValuePair> params;

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Response) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first argument is used, as the request URL; the stored params list is sent with
        // it.
        return this.fetchGroup((String[]) params);
    }


    public GroupInfoTask(Context context, List<NameValuePair> params) {
        this.context = context;
        this.params = params;
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.listener != null) {
            this.listener.onPreExecute();
        }

    }

    protected Response<Group> fetchGroup(String... params) {
        if (params != null && params.length > 0) {
            Response<Group> response = GroupDataParser.parseGroupDetail(NetworkUtils.requestString(params[0], this.params));

            // A null parse becomes a failed Response, so callers never receive null; the message
            // depends on whether the device has a network connection.
            if(response==null){
                response = new Response<>();
                response.setResult(false);

                if(NetworkUtils.isNetworkAvailable(context)){
                    response.setMsg(context.getString(R.string.message_add_user_error));
                }else{
                    response.setMsg(context.getString(R.string.message_no_network));
                }
            }
            return response;
        } else {
            // With no URL the task fails on the background thread instead of returning a Response.
            throw new NullPointerException("Task\'s url should not be null");
        }
    }

    protected void deliverResult(Response<Group> result) {
        // The base-class post-execute runs first, then the listener receives the same Response.
        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onPostExecute(result);
        }

    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }
}
