package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.redpaper.RedPaperListActivity;

/**
 * Who rewarded a topic (category "8") or a note ("9"): the reward list of RedPaperListActivity,
 * for the extras the topic and note screens pass ("id", "category" as a string, "createid",
 * "rewardCount").
 */
public class RewardUserListActivity extends RedPaperListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int category = 0;
            try {
                category = Integer.parseInt(String.valueOf(extras.get("category")));
            } catch (NumberFormatException e) {
                // stays 0
            }
            getIntent().putExtra("category", category);
            getIntent().putExtra("sid", extras.getString("id"));
            getIntent().putExtra("byUid", String.valueOf(extras.get("createid")));
            getIntent().putExtra("redPaperCount", extras.getInt("rewardCount"));
        }
        super.onCreate(savedInstanceState);
    }
}
