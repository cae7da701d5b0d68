package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import co.lujun.androidtagview.TagContainerLayout;

/**
 * Manages the search history ("history_datas" in the user preferences, which SearchActivity fills):
 * shows each entry as a tag; a tap selects one, "select all" selects every tag, delete removes the
 * selected entries from the preferences and the tags (DeleteClickListener).
 */
public class HistoryManagementActivity extends Activity {
    SharedPreferences preferences;
    /** The entries shown; the tag container keeps this list and removes from it. */
    List<String> historyList;
    TagContainerLayout tagContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
        historyList = new ArrayList<>(preferences.getStringSet("history_datas", new HashSet<String>()));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(Buttons.of(this, getString(R.string.back), new BackClickListener(this)));
        bar.addView(Buttons.of(this, getString(R.string.recorder_select_all), new SelectAllClickListener(this)));
        bar.addView(Buttons.of(this, getString(R.string.recorder_delete), new DeleteClickListener(this)));
        root.addView(bar);
        tagContainer = new TagContainerLayout(this);
        tagContainer.setTags(historyList);
        root.addView(tagContainer);
        setContentView(root);
        setResult(RESULT_OK);
    }

    /**
     * Click handler that selects every tag of the tag list (selectTagView on each index).
     */
    @NBSInstrumented
    static class SelectAllClickListener implements View.OnClickListener {
        final HistoryManagementActivity activity;

        SelectAllClickListener(HistoryManagementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int i = 0;
            // The size is read again on every pass, so if selecting changes the tag count, the indices visited
            // change with it.
            while (i < activity.tagContainer.getTags().size()) {
                activity.tagContainer.selectTagView(i);
                i++;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Click handler that closes the history screen.
     */
    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final HistoryManagementActivity activity;

        BackClickListener(HistoryManagementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // No result is set before closing.
            activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Delete handler that removes the selected history entries from preferences and from the tag view.
     */
    @NBSInstrumented
    static class DeleteClickListener implements View.OnClickListener {
        final HistoryManagementActivity activity;

        DeleteClickListener(HistoryManagementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            List<Integer> items = activity.tagContainer.getSelectedTagViewPositions();
            // history_datas defaults to an empty set when absent, and the null check below covers the
            // rest.
            Set<String> storedHistoryDatas = activity.preferences.getStringSet("history_datas", new HashSet());
            Set<String> historyDatasSet = storedHistoryDatas != null ? new HashSet<String>(storedHistoryDatas) : null;
            if (items != null && activity.historyList != null && historyDatasSet != null) {
                int i = 0;
                while (i < items.size()) {
                    int idx = items.get(i).intValue();
                    // Selected positions past the end of historyList are skipped instead of throwing.
                    if (idx < activity.historyList.size()) {
                        historyDatasSet.remove(activity.historyList.get(idx));
                    }
                    i++;
                }
                // Position 0 is read again after each removeTag, so this loop ends only when removeTag clears
                // that selection.
                while (activity.tagContainer.getSelectedTagViewPositions().size() > 0) {
                    activity.tagContainer.removeTag(activity.tagContainer.getSelectedTagViewPositions().get(0).intValue());
                }
                SharedPreferences.Editor mEditor = activity.preferences.edit();
                mEditor.putStringSet("history_datas", historyDatasSet);
                // commit writes synchronously, so the saved set is on disk before the handler returns.
                mEditor.commit();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
