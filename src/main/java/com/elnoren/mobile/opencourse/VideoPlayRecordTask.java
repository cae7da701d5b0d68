/*
 * Runs one of two play-record operations through PlayRecordDao and reports them to a TaskCallback.
 * Given a series id, it deletes that series' records. Otherwise it reads a page of records and
 * streams each one to onProgressUpdate. onPostExecute always receives a new, empty
 * SeriesQueryResult, so the result carries no data in either mode.
 */
package com.elnoren.mobile.opencourse;

import android.content.Context;

import com.elnoren.video.database.PlayRecordDao;
import com.elnoren.video.document.SeriesQueryResult;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.List;

public class VideoPlayRecordTask extends MyAsyncTask<String, VideoPlayRecordInfo, SeriesQueryResult> {
    private PlayRecordDao recordDao;

    /**
     * Only the query path reads this value. If setLimit is not called before execute, the field
     * stays 0.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    private int limit;
    private TaskCallback listener;

    public VideoPlayRecordTask(Context context) {
        // The DAO is obtained once, at construction, from the given context.
        recordDao = PlayRecordDao.getInstance(context);
    }

    @Override
	protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected SeriesQueryResult doInBackground(String... seriesIds) {
        // With a series id the records are deleted, otherwise a page of records is published
        if (seriesIds.length > 0) {

            // Only the first id is used, and any further arguments are ignored.
            recordDao.deleteBySeriesId(seriesIds[0]);

        } else {

            // The fixed 10 and the value from setLimit are passed unchanged to queryPage.
            List<VideoPlayRecordInfo> recordInfos = recordDao.queryPage(10, limit);

            for (VideoPlayRecordInfo info : recordInfos) {
                publishProgress(info);
            }
        }
        return new SeriesQueryResult();
    }

    @Override
    protected void onProgressUpdate(VideoPlayRecordInfo... value)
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
