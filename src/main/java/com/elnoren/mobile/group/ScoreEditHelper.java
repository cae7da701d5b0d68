/*
 * Lets a user pick a score in a ScoreDialog and sends it to SCORE_URL through a RequestTask.
 * showScoreDialog opens the dialog; choosing a score calls submitScore, which reports onStart,
 * runs the request, and on its answer calls onScored or onError and then onFinish. The listener
 * field is read again when the answer arrives, so the listener set at that moment is the one told,
 * and with none set the answer is dropped.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.elnoren.mobile.group.bean.ScoreItem;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils;

/**
 * Scores a topic or a reply: shows ScoreDialog within the item's score range (0 to 100 when the
 * item has none), sends the chosen score for the item and the account, and reports the item's new
 * ScoreItem with the server's message, or the error.
 */
public class ScoreEditHelper {

    /**
     * buildScoreUrl appends the query parameters to this base url.
     */
    static final String SCORE_URL = "http://group.example/apis/topic/markScore";

    public interface ScoreListener {
        void onStart();

        void onScored(ScoreItem data, String info);

        void onError(String error);

        void onFinish();
    }

    private ScoreListener scoreListener;

    public void setScoreListener(ScoreListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    /**
     * The dialog shows over anchor; type 1 scores a topic, 2 a reply; myScore below 0 means not
     * scored yet.
     */
    public void showScoreDialog(Activity activity, View anchor, String id, String puid, int type, double myScore) {
        // Passes the range of 100 down to 0 as maxScore and minScore.
        showScoreDialog(activity, anchor, id, puid, type, myScore, 100, 0);
    }

    public void showScoreDialog(final Activity activity, View anchor, final String id, final String puid, final int type,
                                double myScore, float maxScore, float minScore) {
        // A missing or finishing activity gets no dialog, as there is no live window to show it
        // over.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ScoreDialog dialog = new ScoreDialog();
        dialog.setScoreRange(minScore, maxScore);
        // Any negative myScore, such as -1, leaves the dialog without a current score; 0 is shown
        // as a real score.
        if (myScore >= 0) {
            dialog.setCurrentScore(myScore);
        }
        dialog.setScoreListener(new ScoreDialog.ScoreListener() {
            @Override
            public void onScoreSelected(int point) {
                submitScore(activity, id, puid, type, point);
            }
        });
        // Without an anchor the dialog shows over the activity's decor view.
        dialog.show(anchor != null ? anchor : activity.getWindow().getDecorView(), activity);
    }

    /**
     * Appends each value as an encoded query parameter: id 5, puid 7, type 2, score 80 gives
     * SCORE_URL?id=5&puid=7&type=2&score=80.
     */
    static String buildScoreUrl(String id, String puid, int type, int score) {
        return Uri.parse(SCORE_URL).buildUpon()
                .appendQueryParameter("id", id)
                .appendQueryParameter("puid", puid)
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("score", String.valueOf(score))
                .build().toString();
    }

    private void submitScore(Activity activity, String id, String puid, int type, int score) {
        if (scoreListener != null) {
            scoreListener.onStart();
        }
        // RequestTask keeps only the application context, so the pending request does not hold on
        // to the activity.
        RequestTask task = new RequestTask(activity);
        task.setAsyncTaskListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // Unchecked cast: RequestTask produces a TData<String>.
                TData<String> data = (TData<String>) result;
                if (scoreListener == null) {
                    return;
                }
                // Only result 1 counts as success; a blank data value gives onScored a null item.
                if (data != null && data.getResult() == 1) {
                    ScoreItem item = StringUtils.isBlank(data.getData()) ? null
                            : GsonProvider.getGson().fromJson(data.getData(), ScoreItem.class);
                    scoreListener.onScored(item, data.getMsg());
                } else {
                    // The error text may be null, when there is no answer, or empty.
                    scoreListener.onError(data == null ? null : data.getErrorMsg());
                }
                // Called after either outcome, so onStart is always paired with onFinish once an
                // answer arrives.
                scoreListener.onFinish();
            }
        });
        task.start(buildScoreUrl(id, puid, type, score));
    }
}
