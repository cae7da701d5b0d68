/*
 * Fetches the open-course category list and streams it to a TaskCallback. doInBackground formats
 * the category URL and lets OpenCourseParser.parseCategories fill a local list. Each entry goes
 * through publishProgress to onProgressUpdate, and the paging result ends up in
 * listener.onPostExecute. A callback must be set with setTaskCallback before execution, or every
 * stage runs without reporting.
 */
package com.elnoren.mobile.opencourse;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.video.document.SeriesQueryResult;
import com.gartetor.document.NamedInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OpenCourseCategoryTask extends MyAsyncTask<Void, NamedInfo, SeriesQueryResult> {
    private static final String TAG = "";
    private TaskCallback listener;

    @Override
	protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected SeriesQueryResult doInBackground(Void... params) {
        List<NamedInfo> categories = new ArrayList<>();
        // The two format placeholders are filled with the fixed values 1 and 1000.
        String url = String.format(ApiUrls2.videoCatasUrl, 1, 1000);
        LogUtil.log(TAG, "" + url);
        SeriesQueryResult result = OpenCourseParser.parseCategories(url, categories);

        // Categories are published only after parsing has finished, so nothing is published when
        // the download returned null or the response held no list.
        for (NamedInfo cateInfo : categories) {
            publishProgress(cateInfo);
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(NamedInfo... value)
    {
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
