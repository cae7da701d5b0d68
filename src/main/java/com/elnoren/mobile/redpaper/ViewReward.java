/*
 * A vertical footer built in code, with a reward button that forwards clicks to the registered
 * listener and a count text that opens RedPaperListActivity. Call setRewardTarget before init.
 * init builds the views and immediately calls refresh, and refresh does nothing while param or the
 * count view is null. refresh runs RedPaperListActivity.load with a page size of 1 on a background
 * thread only to read the total count, then posts it to the main thread. resume repeats the same
 * load.
 */
package com.elnoren.mobile.redpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.loader.ListData;

/**
 * Footer with a reward button and how many have rewarded the target; the count opens the list of
 * rewards.
 */
public class ViewReward extends LinearLayout {

    public interface RewardListener {
        void onReward();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Button rewardButton;
    private TextView countView;
    private RewardListener rewardListener;
    private String uid;
    private String puid;
    private int category;
    private RedPaperParam param;
    /**
     * The last total loaded. It stays 0 until a load succeeds, and while it is 0 the list will not
     * open.
     */
    private int count;

    public ViewReward(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setRewardTarget(String uid, String puid, int category, RedPaperParam param) {
        this.uid = uid;
        this.puid = puid;
        this.category = category;
        this.param = param;
    }

    public void setOnRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    /** Builds the button and the count, then loads the count. */
    public void init() {
        // Clearing first lets init be called again without stacking a second button and count.
        removeAllViews();
        rewardButton = new Button(getContext());
        rewardButton.setText("打赏");
        rewardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) {
                    rewardListener.onReward();
                }
            }
        });
        addView(rewardButton);
        countView = new TextView(getContext());
        countView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openRewardList();
            }
        });
        addView(countView);
        refresh();
    }

    public void resume() {
        refresh();
    }

    /** Reloads the reward count of the target. */
    public void refresh() {
        if (param == null || countView == null) {
            return;
        }
        final String sid = param.getSid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asking for one row per page keeps the response small, while getAllCount still
                // gives the full total. A failed load leaves the previous text in place.
                final ListData<RedPaper> list = RedPaperListActivity.load(getContext(), uid, category, sid, 1, 1);
                if (list == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before display so that openRewardList uses the same number that
                        // is shown.
                        count = list.getAllCount();
                        countView.setText(count + "人打赏");
                    }
                });
            }
        }).start();
    }

    private void openRewardList() {
        // With no target or no rewards there is nothing to list, so the tap is ignored.
        if (param == null || count <= 0) {
            return;
        }
        Intent intent = new Intent(getContext(), RedPaperListActivity.class);
        intent.putExtra("byUid", uid);
        intent.putExtra("byPuid", puid);
        intent.putExtra("category", category);
        intent.putExtra("sid", param.getSid());
        intent.putExtra("redPaperCount", count);
        getContext().startActivity(intent);
    }
}
