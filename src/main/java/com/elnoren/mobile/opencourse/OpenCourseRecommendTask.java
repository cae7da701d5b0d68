/*
 * Loads recommended open courses from the URL passed as the first execute argument and streams
 * them to a TaskCallback. doInBackground lets OpenCourseParser.parseRecommends fill a local list
 * and publishes each item to onProgressUpdate. The paging result, or null when nothing was
 * downloaded, then goes to listener.onPostExecute.
 */
package com.elnoren.mobile.opencourse;

import com.elnoren.video.document.SeriesQueryResult;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class OpenCourseRecommendTask extends MyAsyncTask<String, OpenCourseRecommendInfo, SeriesQueryResult> {
    private TaskCallback listener;

    @Override
	protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected SeriesQueryResult doInBackground(String... params) {
        List<OpenCourseRecommendInfo> recommendInfos = new ArrayList<>();
        // params[0] must be present, so executing without an argument fails at this index.
        SeriesQueryResult result = OpenCourseParser.parseRecommends(params[0], recommendInfos);

        for(OpenCourseRecommendInfo info: recommendInfos){
            publishProgress(info);
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(OpenCourseRecommendInfo... value)
    {
        // Once the task is cancelled, pending items are dropped rather than forwarded.
        if (isCancelled())
        {
            return;
        }
        if (null != listener)
        {
            listener.onUpdateProgress(value[0]);
        }
    }

    @Override
	protected void onPostExecute(SeriesQueryResult result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
	public void setTaskCallback(TaskCallback listener) {
        this.listener = listener;
    }
}
