package com.selnevio.recordereditor;

import android.content.SharedPreferences;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Delete handler that removes the selected history entries from preferences and from the tag view.
 */
@NBSInstrumented
class HistoryManagementActivityClosure3 implements View.OnClickListener {
    final HistoryManagementActivity this$0;
    
    HistoryManagementActivityClosure3(HistoryManagementActivity activity) {
        this$0 = activity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        List<Integer> items = this$0.tagContainer.getSelectedTagViewPositions();
        // history_datas defaults to an empty set when absent, and the null check below covers the
        // rest.
        Set<String> storedHistoryDatas = this$0.preferences.getStringSet("history_datas", new HashSet());
        Set<String> historyDatasSet = storedHistoryDatas != null ? new HashSet<String>(storedHistoryDatas) : null;
        if (items != null && this$0.historyList != null && historyDatasSet != null) {
            int i = 0;
            while (i < items.size()) {
                int idx = ((Integer)items.get(i)).intValue();
                // Selected positions past the end of historyList are skipped instead of throwing.
                if (idx < this$0.historyList.size()) {
                    historyDatasSet.remove(this$0.historyList.get(idx));
                }
                i++;
            }
            // Position 0 is read again after each removeTag, so this loop ends only when removeTag clears
            // that selection.
            while (this$0.tagContainer.getSelectedTagViewPositions().size() > 0) {
                this$0.tagContainer.removeTag(((Integer)this$0.tagContainer.getSelectedTagViewPositions().get(0)).intValue());
            }
            SharedPreferences.Editor mEditor = this$0.preferences.edit();
            mEditor.putStringSet("history_datas", historyDatasSet);
            // commit writes synchronously, so the saved set is on disk before the handler returns.
            mEditor.commit();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
