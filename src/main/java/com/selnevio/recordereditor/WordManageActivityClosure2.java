package com.selnevio.recordereditor;

import android.view.View;

import com.selnevio.recordereditor.entity.PhraseBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
class WordManageActivityClosure2 implements View.OnClickListener {
    final WordManageActivity activity;
    final String title;

    WordManageActivityClosure2(WordManageActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Collects ids of selected phrases and removes those beans in place through the iterator,
        // which avoids a concurrent modification error.
        List phraseIds = new ArrayList();
        Iterator iterator = this.activity.phraseBeans.iterator();
        while (iterator.hasNext()) {
            PhraseBean bean = (PhraseBean) iterator.next();
            if (bean.isSelected()) {
                phraseIds.add(bean.getPhraseid());
                iterator.remove();
            }
        }
        // The list is refreshed before the delete request, so rows vanish even if deletion later
        // fails.
        this.activity.adapter.notifyDataSetChanged();
        this.activity.deletePhrases(this.title, phraseIds);
        // An empty list swaps the content for the empty view and hides the delete button.
        if (this.activity.phraseBeans.size() == 0) {
            this.activity.deleteButton.setVisibility(View.GONE);
            this.activity.contentView.setVisibility(View.GONE);
            this.activity.emptyView.setVisibility(View.VISIBLE);
        }
        // Result -1 is RESULT_OK, so the caller reloads even when nothing was selected.
        this.activity.setResult(-1);
        NBSActionInstrumentation.onClickEventExit();
    }
}
