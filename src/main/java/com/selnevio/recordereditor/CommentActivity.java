package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.adapter.PhraseAdapter;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.listener.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Comments on a voice note: the quick tags (key point, like, dislike, question, task; closures 10-14)
 * and the saved phrases (tap to pick, Enter in the input row saves a new one, managed in
 * WordManageActivity) plus typed text (closure 16). The result hands the editor the comment as note
 * items (JSON under "1103"). In export mode ("exportMode") the comments are queued as author/text
 * pairs instead and come back as "EXPORT_COMMENT_LIST" when the screen closes (closure 1), or go to a
 * web note (closure 9). With a sync code ("synccode") each comment is also sent to the synced class.
 */
public class CommentActivity extends Activity implements PhraseAdapter.PhraseActionListener {
    public static final String EXTRA_EXPORT_MODE = "exportMode";
    public static final String EXTRA_SYNC_CODE = "synccode";
    public static final String EXTRA_SOURCE_ID = "sourceId";
    public static final String EXTRA_NOTE_ID = "noteId";
    public static final String EXTRA_TITLE = "title";
    /** The preference key of the saved phrases (a JSON list of PhraseBean), shared with WordManageActivity. */
    static final String PHRASES_KEY = "comment_phrases";

    SharedPreferences preferences;
    boolean exportMode;
    boolean syncing;
    String syncCode;
    String author;
    String sourceId;
    String noteId;
    String title;
    ArrayList<ElnorenPair> pairs = new ArrayList<>();
    final List<PhraseBean> phrases = new ArrayList<>();
    /** The picked phrases and, always, the input row. */
    final List<Object> selectedItems = new ArrayList<>();
    PhraseAdapter phraseAdapter;
    PhraseAdapter selectedAdapter;
    PhraseAdapter.PhraseItem inputItem;
    TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", 0);
        author = preferences.getString("login_user_personal_name", "");
        Intent intent = getIntent();
        exportMode = intent.getBooleanExtra(EXTRA_EXPORT_MODE, false);
        syncCode = intent.getStringExtra(EXTRA_SYNC_CODE);
        syncing = !TextUtils.isEmpty(syncCode);
        sourceId = intent.getStringExtra(EXTRA_SOURCE_ID);
        noteId = intent.getStringExtra(EXTRA_NOTE_ID);
        title = intent.getStringExtra(EXTRA_TITLE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(Buttons.of(this, getString(R.string.back), new CommentActivityClosure(this)));
        countView = new TextView(this);
        bar.addView(countView);
        bar.addView(Buttons.of(this, getString(R.string.recorder_comment_export), new CommentActivityClosure9(this)));
        root.addView(bar);
        LinearLayout quick = new LinearLayout(this);
        quick.addView(Buttons.of(this, getString(R.string.recorder_comment_keypoint), new CommentActivityClosure10(this)));
        quick.addView(Buttons.of(this, getString(R.string.recorder_comment_like), new CommentActivityClosure11(this)));
        quick.addView(Buttons.of(this, getString(R.string.recorder_comment_dislike), new CommentActivityClosure12(this)));
        quick.addView(Buttons.of(this, getString(R.string.recorder_comment_doubt), new CommentActivityClosure13(this)));
        quick.addView(Buttons.of(this, getString(R.string.recorder_comment_task), new CommentActivityClosure14(this)));
        root.addView(quick);
        selectedAdapter = new PhraseAdapter(this, selectedItems, false, this);
        inputItem = selectedAdapter.new PhraseItem();
        inputItem.setContent("");
        selectedItems.add(inputItem);
        root.addView(list(selectedAdapter));
        phraseAdapter = new PhraseAdapter(this, phrases, true, this);
        root.addView(list(phraseAdapter));
        LinearLayout actions = new LinearLayout(this);
        actions.addView(Buttons.of(this, getString(R.string.recorder_comment_phrases), new CommentActivityClosure15(this)));
        actions.addView(Buttons.of(this, getString(R.string.recorder_comment_send), new CommentActivityClosure16(this)));
        root.addView(actions);
        setContentView(root);
        loadPhrases();
    }


    private RecyclerView list(PhraseAdapter adapter) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** Reads the saved phrases (WordManageActivity may have deleted some). */
    void loadPhrases() {
        phrases.clear();
        phrases.addAll(readPhrases(preferences));
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            if (selectedItems.get(i) instanceof PhraseBean) {
                selectedItems.remove(i);
            }
        }
        phraseAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    static List<PhraseBean> readPhrases(SharedPreferences preferences) {
        String saved = preferences.getString(PHRASES_KEY, null);
        return TextUtils.isEmpty(saved) ? new ArrayList<PhraseBean>()
                : com.alibaba.fastjson.JSONArray.parseArray(saved, PhraseBean.class);
    }

    static void savePhrases(SharedPreferences preferences, List<PhraseBean> list) {
        List<PhraseBean> saved = new ArrayList<>();
        for (PhraseBean phrase : list) {
            PhraseBean copy = new PhraseBean();
            copy.setPhraseid(phrase.getPhraseid());
            copy.setContent(phrase.getContent());
            saved.add(copy);
        }
        preferences.edit().putString(PHRASES_KEY, com.alibaba.fastjson.JSON.toJSONString(saved)).commit();
    }

    /** The picked phrases and the typed text as note items (PHRASE) on the commented item. */
    List<VoiceNoteItem> collectItems(String sourceId) {
        List<VoiceNoteItem> items = new ArrayList<>();
        for (Object selected : selectedItems) {
            String content = selected instanceof PhraseBean ? ((PhraseBean) selected).getContent()
                    : ((PhraseAdapter.PhraseItem) selected).getContent();
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            VoiceNoteItem item = new VoiceNoteItem();
            item.setId(UUID.randomUUID().toString().replaceAll("-", ""));
            item.setFileType(VoiceNoteItem.Type.PHRASE);
            item.setFileContent(content);
            item.setResId(sourceId);
            items.add(item);
        }
        return items;
    }

    /** A comment queued in export mode also goes to the synced class. */
    void recordText(String text) {
        if (syncing) {
            sendComment(text, -1);
        }
    }

    void recordType(int type) {
        if (syncing) {
            sendComment(null, type);
        }
    }

    /**
     * Sends a comment to the synced class's message channel in the shape its message rows read: the
     * user, the text ("comment") or a quick tag set to 1 (type 1 like, 2 unlike, 3 sign, 4 doubt, 5 task).
     */
    void sendComment(String text, int type) {
        JSONObject message = new JSONObject();
        message.put("userid", preferences.getString("login_user_id", ""));
        message.put("username", author);
        if (type == -1) {
            message.put("comment", text);
        } else {
            message.put(new String[] {"like", "unlike", "sign", "doubt", "task"}[type - 1], 1);
        }
        new NoteDataManager(this).sendSyncMessage(syncCode, message.toJSONString(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    static void access$7500(CommentActivity activity, int type) {
        activity.recordType(type);
    }

    static void access$7600(CommentActivity activity, String text, int type) {
        activity.sendComment(text, type);
    }

    @Override
    public void onPhraseAdd(String phrase) {
        for (PhraseBean saved : phrases) {
            if (saved.getContent().equals(phrase)) {
                return;
            }
        }
        phrases.add(new PhraseBean(phrase));
        savePhrases(preferences, phrases);
        inputItem.setContent("");
        phraseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTextChanged2(String content) {
        inputItem.setContent(content);
    }

    /** A tap on a phrase picks it or puts it back. */
    @Override
    public void onPhraseClick(View view) {
        int position = (Integer) view.getTag();
        PhraseBean phrase = phrases.get(position);
        phrase.setSelected(!phrase.isSelected());
        if (phrase.isSelected()) {
            selectedItems.add(selectedItems.size() - 1, phrase);
        } else {
            selectedItems.remove(phrase);
        }
        phraseAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    /** Backspace in an empty input row drops the last picked phrase. */
    @Override
    public void onBackspace() {
        if (TextUtils.isEmpty(inputItem.getContent()) && selectedItems.size() > 1) {
            PhraseBean phrase = (PhraseBean) selectedItems.remove(selectedItems.size() - 2);
            phrase.setSelected(false);
            phraseAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001 && resultCode == RESULT_OK) {
            loadPhrases();
        }
    }
}
