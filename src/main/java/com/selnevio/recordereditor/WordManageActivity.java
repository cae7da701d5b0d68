/*
 * Lists saved phrases so they can be selected and deleted. onCreate loads them through
 * CommentActivity.readPhrases from the private preferences file, and a tap flips a phrase's
 * selected flag. The delete listener removes the selected phrases from the in-memory list and
 * rewrites the JSON array stored under CommentActivity.PHRASES_KEY without their ids. It switches
 * to the empty text once no phrases remain and sets RESULT_OK for the caller.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.selnevio.recordereditor.adapter.PhraseAdapter;
import com.selnevio.recordereditor.entity.PhraseBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the comment screen's saved phrases: a tap selects a phrase, delete removes the selected
 * ones (DeleteClickListener) from the list and from the saved phrases.
 */
public class WordManageActivity extends Activity implements PhraseAdapter.PhraseActionListener {
    SharedPreferences preferences;
    final List<PhraseBean> phraseBeans = new ArrayList<>();
    PhraseAdapter adapter;
    Button deleteButton;
    RecyclerView contentView;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // deletePhrases writes back to this same preferences file.
        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
        phraseBeans.addAll(CommentActivity.readPhrases(preferences));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText(R.string.back);
        back.setOnClickListener(new BackClickListener(this));
        bar.addView(back);
        deleteButton = new Button(this);
        deleteButton.setText(R.string.recorder_delete);
        deleteButton.setOnClickListener(new DeleteClickListener(this, CommentActivity.PHRASES_KEY));
        bar.addView(deleteButton);
        root.addView(bar);
        contentView = new RecyclerView(this);
        contentView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given phraseBeans itself, so removals from it show after
        // notifyDataSetChanged.
        adapter = new PhraseAdapter(this, phraseBeans, true, this);
        contentView.setAdapter(adapter);
        root.addView(contentView);
        emptyView = new TextView(this);
        emptyView.setText(R.string.recorder_no_phrases);
        root.addView(emptyView);
        setContentView(root);
        // Sets the starting visibility: with no phrases only the empty text shows. After this,
        // only the delete path changes these views.
        boolean empty = phraseBeans.isEmpty();
        deleteButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        contentView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Removes the phrases with these ids from the phrases saved under the key. */
    void deletePhrases(String key, List<String> phraseIds) {
        String saved = preferences.getString(key, null);
        // When nothing is stored the list starts empty, and the write below then stores an empty
        // JSON array.
        List<PhraseBean> all = saved == null ? new ArrayList<PhraseBean>()
                : com.alibaba.fastjson.JSONArray.parseArray(saved, PhraseBean.class);
        List<PhraseBean> kept = new ArrayList<>();
        for (PhraseBean phrase : all) {
            // Matches ids against the stored copy, not the in-memory objects. For example, stored
            // p1, p2, p3 with p2 selected is written back as p1, p3.
            if (!phraseIds.contains(phrase.getPhraseid())) {
                kept.add(phrase);
            }
        }
        // commit writes synchronously, so storage is updated before the delete listener goes on.
        preferences.edit().putString(key, com.alibaba.fastjson.JSON.toJSONString(kept)).commit();
    }

    @Override
    public void onPhraseClick(View view) {
        // The row view's tag holds its position in phraseBeans.
        PhraseBean phrase = phraseBeans.get((Integer) view.getTag());
        phrase.setSelected(!phrase.isSelected());
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter's add, text-change and backspace callbacks do nothing on this screen.
     */
    @Override
    public void onPhraseAdd(String phrase) {
    }

    @Override
    public void onTextChanged(String content) {
    }

    @Override
    public void onBackspace() {
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final WordManageActivity activity;

        BackClickListener(WordManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class DeleteClickListener implements View.OnClickListener {
        final WordManageActivity activity;
        final String key;

        DeleteClickListener(WordManageActivity activity, String key) {
            this.activity = activity;
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            List phraseIds = new ArrayList();
            Iterator iterator = this.activity.phraseBeans.iterator();
            while (iterator.hasNext()) {
                PhraseBean bean = (PhraseBean) iterator.next();
                if (bean.isSelected()) {
                    phraseIds.add(bean.getPhraseid());
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is being scanned.
                    iterator.remove();
                }
            }
            // The view is refreshed before storage is rewritten. Both steps run even when nothing
            // was selected, and the stored phrases then keep the same content.
            this.activity.adapter.notifyDataSetChanged();
            this.activity.deletePhrases(this.key, phraseIds);
            // Only the switch to the empty state happens here; phrases are never added on this
            // screen, so the views are never switched back.
            if (this.activity.phraseBeans.size() == 0) {
                this.activity.deleteButton.setVisibility(View.GONE);
                this.activity.contentView.setVisibility(View.GONE);
                this.activity.emptyView.setVisibility(View.VISIBLE);
            }
            // The result is OK, so the caller reloads even when nothing was selected.
            this.activity.setResult(RESULT_OK);
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
