package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import co.lujun.androidtagview.TagContainerLayout;

/**
 * Manages the search history ("history_datas" in the user preferences, which SearchActivity fills):
 * shows each entry as a tag; a tap selects one, "select all" selects every tag, delete removes the
 * selected entries from the preferences and the tags (HistoryManagementActivityClosure3).
 */
public class HistoryManagementActivity extends Activity {
    SharedPreferences preferences;
    /** The entries shown; the tag container keeps this list and removes from it. */
    List<String> historyList;
    TagContainerLayout tagContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", 0);
        historyList = new ArrayList<>(preferences.getStringSet("history_datas", new HashSet<String>()));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(Buttons.of(this, getString(R.string.back), new HistoryManagementActivityClosure2(this)));
        bar.addView(Buttons.of(this, getString(R.string.recorder_select_all), new HistoryManagementActivityClosure(this)));
        bar.addView(Buttons.of(this, getString(R.string.recorder_delete), new HistoryManagementActivityClosure3(this)));
        root.addView(bar);
        tagContainer = new TagContainerLayout(this);
        tagContainer.setTags(historyList);
        root.addView(tagContainer);
        setContentView(root);
        setResult(RESULT_OK);
    }
}
