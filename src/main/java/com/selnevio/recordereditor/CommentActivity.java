/*
 * Collects a comment on a voice note item and either returns it to the caller or queues it for
 * export. onCreate builds a row of quick tags, a row of picked phrases that ends in a text input
 * row, and a row of saved phrases. PhraseAdapter calls back through the PhraseActionListener
 * methods, which keep selectedItems and the phrases list in step. Saved phrases are stored as JSON
 * in shared preferences through readPhrases and savePhrases, and they are reloaded when the phrase
 * manager returns. Outside export mode a tag or Send closes the screen with note items. In export
 * mode each comment is added to pairs instead, and when syncing it is also posted through
 * NoteDataManager.sendSyncMessage.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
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
 * Comments on a voice note: the quick tags (key point, like, dislike, question, task; KeyPointClickListener,
 * LikeClickListener, DislikeClickListener, DoubtClickListener, TaskClickListener)
 * and the saved phrases (tap to pick, Enter in the input row saves a new one, managed in
 * WordManageActivity) plus typed text (SendClickListener). The result hands the editor the comment as note
 * items (JSON under "1103"). In export mode ("exportMode") the comments are queued as author/text
 * pairs instead and come back as "EXPORT_COMMENT_LIST" when the screen closes (BackClickListener), or go to a
 * web note (ExportCommentsClickListener). With a sync code ("synccode") each comment is also sent to the synced class.
 */
public class CommentActivity extends Activity implements PhraseAdapter.PhraseActionListener {
    /**
     * Intent extra keys read in onCreate. An absent export flag means false, and an absent or
     * empty sync code turns syncing off.
     */
    public static final String EXTRA_EXPORT_MODE = "exportMode";
    public static final String EXTRA_SYNC_CODE = "synccode";
    public static final String EXTRA_SOURCE_ID = "sourceId";
    public static final String EXTRA_NOTE_ID = "noteId";
    public static final String EXTRA_TITLE = "title";
    /** The preference key of the saved phrases (a JSON list of PhraseBean), shared with WordManageActivity. */
    static final String PHRASES_KEY = "comment_phrases";

    /**
     * Opened in onCreate before anything reads author, the saved phrases or the user id sent with
     * synced comments.
     */
    SharedPreferences preferences;
    boolean exportMode;
    /**
     * True exactly when syncCode is non-empty, and every send to the synced class is gated on it.
     */
    boolean syncing;
    String syncCode;
    /**
     * The login user's display name, or empty when none is saved. It is the author of each queued
     * pair and the username of each synced message.
     */
    String author;
    String sourceId;
    String noteId;
    String title;
    /**
     * Export-mode queue of author and text pairs, kept in the order the comments were made. Its
     * size is what countView shows, and BackClickListener returns it.
     */
    ArrayList<ElnorenPair> pairs = new ArrayList<>();
    /**
     * Changed in place and never reassigned, because phraseAdapter was built around this list
     * object.
     */
    final List<PhraseBean> phrases = new ArrayList<>();
    /** The picked phrases and, always, the input row. */
    final List<Object> selectedItems = new ArrayList<>();
    /**
     * phraseAdapter shows every saved phrase (built with true); selectedAdapter shows
     * selectedItems, including the input row (built with false).
     */
    PhraseAdapter phraseAdapter;
    PhraseAdapter selectedAdapter;
    /**
     * Created from selectedAdapter and kept as the last entry of selectedItems. onPhraseClick and
     * onBackspace both index from the end on that assumption.
     */
    PhraseAdapter.PhraseItem inputItem;
    TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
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
        bar.addView(Buttons.of(this, getString(R.string.back), new BackClickListener(this)));
        countView = new TextView(this);
        bar.addView(countView);
        bar.addView(Buttons.of(this, getString(R.string.recorder_comment_export), new ExportCommentsClickListener(this)));
        root.addView(bar);
        LinearLayout quick = new LinearLayout(this);
        quick.addView(Buttons.of(this, getString(R.string.recorder_comment_keypoint), new KeyPointClickListener(this)));
        quick.addView(Buttons.of(this, getString(R.string.recorder_comment_like), new LikeClickListener(this)));
        quick.addView(Buttons.of(this, getString(R.string.recorder_comment_dislike), new DislikeClickListener(this)));
        quick.addView(Buttons.of(this, getString(R.string.recorder_comment_doubt), new DoubtClickListener(this)));
        quick.addView(Buttons.of(this, getString(R.string.recorder_comment_task), new TaskClickListener(this)));
        root.addView(quick);
        // The adapter must exist before the input row, because PhraseItem is an inner class
        // created from this adapter instance.
        selectedAdapter = new PhraseAdapter(this, selectedItems, false, this);
        inputItem = selectedAdapter.new PhraseItem();
        inputItem.setContent("");
        selectedItems.add(inputItem);
        root.addView(list(selectedAdapter));
        phraseAdapter = new PhraseAdapter(this, phrases, true, this);
        root.addView(list(phraseAdapter));
        LinearLayout actions = new LinearLayout(this);
        actions.addView(Buttons.of(this, getString(R.string.recorder_comment_phrases), new PhrasesClickListener(this)));
        actions.addView(Buttons.of(this, getString(R.string.recorder_comment_send), new SendClickListener(this)));
        root.addView(actions);
        setContentView(root);
        // Called last because loadPhrases notifies both adapters, and they are only assigned
        // above.
        loadPhrases();
    }


    private RecyclerView list(PhraseAdapter adapter) {
        RecyclerView recyclerView = new RecyclerView(this);
        // Both the picked row and the saved-phrase row scroll horizontally.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** Reads the saved phrases (WordManageActivity may have deleted some). */
    void loadPhrases() {
        phrases.clear();
        phrases.addAll(readPhrases(preferences));
        // Walks backwards so removals do not shift the indexes still to be visited. The reloaded
        // phrases are new objects, so earlier picks are dropped and only the input row remains.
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
        // A missing or empty preference yields a fresh empty list instead of being parsed.
        return TextUtils.isEmpty(saved) ? new ArrayList<PhraseBean>()
                : com.alibaba.fastjson.JSONArray.parseArray(saved, PhraseBean.class);
    }

    static void savePhrases(SharedPreferences preferences, List<PhraseBean> list) {
        // Only id and content are copied, so the selected flag shown on screen is left out of the
        // stored JSON.
        List<PhraseBean> saved = new ArrayList<>();
        for (PhraseBean phrase : list) {
            PhraseBean copy = new PhraseBean();
            copy.setPhraseid(phrase.getPhraseid());
            copy.setContent(phrase.getContent());
            saved.add(copy);
        }
        // commit writes synchronously, so a readPhrases straight after this sees the new list.
        preferences.edit().putString(PHRASES_KEY, com.alibaba.fastjson.JSON.toJSONString(saved)).commit();
    }

    /** The picked phrases and the typed text as note items (PHRASE) on the commented item. */
    List<VoiceNoteItem> collectItems(String sourceId) {
        List<VoiceNoteItem> items = new ArrayList<>();
        // Follows the order of selectedItems: picked phrases first, typed text last. Entries with
        // empty content, such as a blank input row, are skipped, so an empty selection gives an
        // empty list.
        for (Object selected : selectedItems) {
            String content = selected instanceof PhraseBean ? ((PhraseBean) selected).getContent()
                    : ((PhraseAdapter.PhraseItem) selected).getContent();
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            VoiceNoteItem item = new VoiceNoteItem();
            // The id is a random UUID with its hyphens stripped, which leaves 32 hex characters.
            item.setId(UUID.randomUUID().toString().replaceAll("-", ""));
            item.setFileType(VoiceNoteItem.Type.PHRASE);
            item.setFileContent(content);
            // Ties each item to the commented source; both callers pass the sourceId extra.
            item.setResId(sourceId);
            items.add(item);
        }
        return items;
    }

    /** A comment queued in export mode also goes to the synced class. */
    void recordText(String text) {
        // Gated on syncing, so a screen opened without a sync code sends nothing.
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
        // A type of -1 selects the text form. Any other type picks a key at index type - 1, so
        // type 3 gives index 2, "sign". Only types 1 to 5 have a key.
        if (type == -1) {
            message.put("comment", text);
        } else {
            message.put(new String[] {"like", "unlike", "sign", "doubt", "task"}[type - 1], 1);
        }
        // The callback ignores both success and error, so a failed send changes nothing on this
        // screen.
        new NoteDataManager(this).sendSyncMessage(syncCode, message.toJSONString(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * Static forwarders that the nested listener classes call instead of reaching the instance
     * methods directly.
     */
    static void recordTypeOn(CommentActivity activity, int type) {
        activity.recordType(type);
    }

    static void sendCommentOn(CommentActivity activity, String text, int type) {
        activity.sendComment(text, type);
    }

    @Override
    public void onPhraseAdd(String phrase) {
        // If a saved phrase already has this text, the call returns at once and the input row
        // keeps what was typed.
        for (PhraseBean saved : phrases) {
            if (saved.getContent().equals(phrase)) {
                return;
            }
        }
        // The new phrase is appended and persisted straight away, so it stays saved even if the
        // screen is left without sending.
        phrases.add(new PhraseBean(phrase));
        savePhrases(preferences, phrases);
        inputItem.setContent("");
        phraseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTextChanged(String content) {
        // Keeps inputItem in step with each keystroke. Send and collectItems read this value, not
        // the view.
        inputItem.setContent(content);
    }

    /** A tap on a phrase picks it or puts it back. */
    @Override
    public void onPhraseClick(View view) {
        // The adapter stores each phrase's position as the view's tag, and that position indexes
        // phrases directly.
        int position = (Integer) view.getTag();
        PhraseBean phrase = phrases.get(position);
        phrase.setSelected(!phrase.isSelected());
        if (phrase.isSelected()) {
            // Inserted just before the last entry so the input row stays at the end. For example,
            // [a, input] becomes [a, b, input] when b is picked.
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
        // More than one entry means at least one phrase sits before the input row, so size - 2 is
        // the last picked phrase. For example, [a, b, input] drops b and unpicks it.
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
        // 3001 is the request code PhrasesClickListener uses. The phrases are reloaded only when
        // the manager reports OK.
        if (requestCode == 3001 && resultCode == RESULT_OK) {
            loadPhrases();
        }
    }

    @NBSInstrumented
    static class BackClickListener
        implements View.OnClickListener
    {
        final CommentActivity activity;

        BackClickListener(CommentActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // A result is set only in export mode with at least one queued pair. Otherwise the
            // caller gets the canceled default and no list.
            if ((this.activity.pairs != null) && (this.activity.pairs.size() > 0) && (this.activity.exportMode))
            {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList)this.activity.pairs);
                this.activity.setResult(RESULT_OK, intent);
            }
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class ExportCommentsClickListener
        implements View.OnClickListener
    {
        final CommentActivity activity;

        ExportCommentsClickListener(CommentActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Groups form only from consecutive pairs with the same author. For example, (A, x),
            // (A, y), (B, z) give "@A<br/>#x<br/>#y<br/>@B<br/>#z<br/>", while the order A, B, A
            // starts a group for A twice. Because previous starts as null, the first pair opens a
            // group.
            StringBuffer buffer = new StringBuffer();
            JSONObject json = new JSONObject();
            String previous = null;
            // "@author" starts a group, followed by one "#comment" line per comment of that author
            int i = 0;
            while (i < this.activity.pairs.size())
            {
                ElnorenPair pair = this.activity.pairs.get(i);
                if (pair.first.equals(previous))
                {
                    buffer.append("#");
                    buffer.append(pair.second);
                    buffer.append("<br/>");
                }
                else
                {
                    buffer.append("@");
                    buffer.append(pair.first);
                    buffer.append("<br/>");
                    buffer.append("#");
                    buffer.append(pair.second);
                    buffer.append("<br/>");
                }
                previous = pair.first;
                i += 1;
            }
            // The whole text goes into a one-element comments array, next to the title, the note
            // id, the sender's name and a fixed note type of 4.
            JSONArray array = new JSONArray();
            array.add(buffer.toString());
            json.put("comments", array);
            json.put("title", this.activity.title);
            json.put("noteId", this.activity.noteId);
            json.put("from", this.activity.preferences.getString("login_user_personal_name", ""));
            json.put("notetype", Integer.valueOf(4));
            // The JSON is Base64-encoded with DEFAULT flags, which wrap long output into lines. It
            // is then URI-escaped so it can travel as the comments query parameter of the page
            // WebPageActivity opens.
            String encoded = Uri.encode(Base64.encodeToString(json.toJSONString().getBytes(), Base64.DEFAULT));
            Intent intent = new Intent(this.activity, WebPageActivity.class);
            intent.putExtra("title", this.activity.title);
            intent.putExtra("url", "http://notes.example/addNote?comments=" + encoded);
            this.activity.startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class KeyPointClickListener
        implements View.OnClickListener
    {
        final CommentActivity activity;

        KeyPointClickListener(CommentActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // In export mode the tag is queued with a fixed text, the count label is refreshed,
            // the tag is synced as type 3 and the screen stays open. Otherwise the tag is synced
            // as type 3 and the screen closes with a one-item list.
            if (this.activity.exportMode)
            {
                this.activity.pairs.add(new ElnorenPair(this.activity.author, "此处标注了个重点"));
                this.activity.countView.setText("" + this.activity.pairs.size());
                CommentActivity.recordTypeOn(this.activity, 3);
            }
            else
            {
                if (this.activity.syncing) {
                    CommentActivity.sendCommentOn(this.activity, null, 3);
                }
                // The launching intent's extras are reused, so the caller gets back what it sent
                // plus the "1103" list. The item carries only its file type.
                Intent intent = this.activity.getIntent();
                Bundle extras = intent.getExtras();
                VoiceNoteItem item = new VoiceNoteItem();
                item.setFileType(VoiceNoteItem.Type.KEYPOINT);
                List list = new ArrayList();
                list.add(item);
                Log.i("dianzan", JSON.toJSONString(list));
                extras.putString("1103", JSON.toJSONString(list));
                intent.putExtras(extras);
                this.activity.setResult(RESULT_OK, intent);
                this.activity.finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class LikeClickListener
        implements View.OnClickListener
    {
        final CommentActivity activity;

        LikeClickListener(CommentActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Same flow as the key point, but with type 1 and a FAVOUR item.
            if (this.activity.exportMode)
            {
                this.activity.pairs.add(new ElnorenPair(this.activity.author, "此处点了个赞"));
                this.activity.countView.setText("" + this.activity.pairs.size());
                CommentActivity.recordTypeOn(this.activity, 1);
            }
            else
            {
                if (this.activity.syncing) {
                    CommentActivity.sendCommentOn(this.activity, null, 1);
                }
                Intent intent = this.activity.getIntent();
                Bundle extras = intent.getExtras();
                VoiceNoteItem item = new VoiceNoteItem();
                item.setFileType(VoiceNoteItem.Type.FAVOUR);
                List list = new ArrayList();
                list.add(item);
                extras.putString("1103", JSON.toJSONString(list));
                intent.putExtras(extras);
                this.activity.setResult(RESULT_OK, intent);
                this.activity.finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class DislikeClickListener
        implements View.OnClickListener
    {
        final CommentActivity activity;

        DislikeClickListener(CommentActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Same flow as the key point, but with type 2 and an UNFAVOUR item.
            if (this.activity.exportMode)
            {
                this.activity.pairs.add(new ElnorenPair(this.activity.author, "此处点踩"));
                this.activity.countView.setText("" + this.activity.pairs.size());
                CommentActivity.recordTypeOn(this.activity, 2);
            }
            else
            {
                if (this.activity.syncing) {
                    CommentActivity.sendCommentOn(this.activity, null, 2);
                }
                Intent intent = this.activity.getIntent();
                Bundle extras = intent.getExtras();
                VoiceNoteItem item = new VoiceNoteItem();
                item.setFileType(VoiceNoteItem.Type.UNFAVOUR);
                List list = new ArrayList();
                list.add(item);
                extras.putString("1103", JSON.toJSONString(list));
                intent.putExtras(extras);
                this.activity.setResult(RESULT_OK, intent);
                this.activity.finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class DoubtClickListener
        implements View.OnClickListener
    {
        final CommentActivity activity;

        DoubtClickListener(CommentActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Same flow as the key point, but with type 4 and a DOUBT item.
            if (this.activity.exportMode)
            {
                this.activity.pairs.add(new ElnorenPair(this.activity.author, "此处有疑问"));
                this.activity.countView.setText("" + this.activity.pairs.size());
                CommentActivity.recordTypeOn(this.activity, 4);
            }
            else
            {
                if (this.activity.syncing) {
                    CommentActivity.sendCommentOn(this.activity, null, 4);
                }
                Intent intent = this.activity.getIntent();
                Bundle extras = intent.getExtras();
                VoiceNoteItem item = new VoiceNoteItem();
                item.setFileType(VoiceNoteItem.Type.DOUBT);
                List list = new ArrayList();
                list.add(item);
                extras.putString("1103", JSON.toJSONString(list));
                intent.putExtras(extras);
                this.activity.setResult(RESULT_OK, intent);
                this.activity.finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class TaskClickListener
        implements View.OnClickListener
    {
        final CommentActivity activity;

        TaskClickListener(CommentActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Same flow as the key point, but with type 5 and a TASK item.
            if (this.activity.exportMode)
            {
                this.activity.pairs.add(new ElnorenPair(this.activity.author, "此处有任务"));
                this.activity.countView.setText("" + this.activity.pairs.size());
                CommentActivity.recordTypeOn(this.activity, 5);
            }
            else
            {
                if (this.activity.syncing) {
                    CommentActivity.sendCommentOn(this.activity, null, 5);
                }
                Intent intent = this.activity.getIntent();
                Bundle extras = intent.getExtras();
                VoiceNoteItem item = new VoiceNoteItem();
                item.setFileType(VoiceNoteItem.Type.TASK);
                List list = new ArrayList();
                list.add(item);
                extras.putString("1103", JSON.toJSONString(list));
                intent.putExtras(extras);
                this.activity.setResult(RESULT_OK, intent);
                this.activity.finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class PhrasesClickListener
        implements View.OnClickListener
    {
        final CommentActivity activity;

        PhrasesClickListener(CommentActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            Intent intent = new Intent(this.activity, WordManageActivity.class);
            // Request code 3001 routes the result to onActivityResult, which reloads the phrases.
            this.activity.startActivityForResult(intent, 3001);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class SendClickListener
        implements View.OnClickListener
    {
        final CommentActivity activity;

        SendClickListener(CommentActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            String text = this.activity.inputItem.getContent();
            int i;
            // Text longer than 100 characters is refused with a toast and everything is left
            // unchanged. A null text passes this check.
            if ((text != null) && (text.length() > 100))
            {
                Toast.makeText(this.activity, "评论字数不能超过100", Toast.LENGTH_SHORT).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // reject a comment that is already one of the saved phrases
            for (i = 0; i < this.activity.phrases.size(); i++)
            {
                // equals with a null text is false, so a null input never matches a saved phrase.
                if (this.activity.phrases.get(i).getContent().equals(text))
                {
                    Toast.makeText(this.activity, "评论不可重复！", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            }
            if (this.activity.exportMode)
            {
                this.activity.collectItems(this.activity.sourceId);
                // Walks selectedItems in order, so pairs receive the picked phrases first and the
                // typed text last. Each one is also synced when syncing.
                for (i = 0; i < this.activity.selectedItems.size(); i++)
                {
                    if ((this.activity.selectedItems.get(i) instanceof PhraseBean))
                    {
                        this.activity.pairs.add(new ElnorenPair(this.activity.author, ((PhraseBean)this.activity.selectedItems.get(i)).getContent()));
                        this.activity.recordText(((PhraseBean)this.activity.selectedItems.get(i)).getContent());
                    }
                    if (((this.activity.selectedItems.get(i) instanceof PhraseAdapter.PhraseItem)) && (!TextUtils.isEmpty(this.activity.inputItem.getContent())))
                    {
                        this.activity.pairs.add(new ElnorenPair(this.activity.author, this.activity.inputItem.getContent()));
                        this.activity.recordText(this.activity.inputItem.getContent());
                    }
                }
                this.activity.countView.setText("" + this.activity.pairs.size());
                // Resets to the starting state: only the empty input row is left, and every phrase
                // is unpicked, ready for the next comment.
                this.activity.selectedItems.clear();
                this.activity.inputItem.setContent("");
                this.activity.selectedItems.add(this.activity.inputItem);
                for (i = 0; i < this.activity.phrases.size(); i++)
                {
                    PhraseBean phrase = this.activity.phrases.get(i);
                    phrase.setSelected(false);
                    this.activity.phrases.set(i, phrase);
                }
                this.activity.phraseAdapter.notifyDataSetChanged();
                this.activity.selectedAdapter.notifyDataSetChanged();
            }
            else
            {
                // When syncing, each picked phrase and a non-empty input row is sent as text
                // before the screen closes.
                for (i = 0; i < this.activity.selectedItems.size(); i++)
                {
                    if ((this.activity.selectedItems.get(i) instanceof PhraseBean) && (this.activity.syncing)) {
                        CommentActivity.sendCommentOn(this.activity, ((PhraseBean)this.activity.selectedItems.get(i)).getContent(), -1);
                    }
                    if (((this.activity.selectedItems.get(i) instanceof PhraseAdapter.PhraseItem)) && (!TextUtils.isEmpty(this.activity.inputItem.getContent())) && (this.activity.syncing)) {
                        CommentActivity.sendCommentOn(this.activity, this.activity.inputItem.getContent(), -1);
                    }
                }
                List list = this.activity.collectItems(this.activity.sourceId);
                // A fresh intent is returned, so unlike the quick tags only "1103" reaches the
                // caller. An empty selection still returns OK with an empty list.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                VoiceNoteItem item = new VoiceNoteItem();
                item.setFileType(VoiceNoteItem.Type.DOUBT);
                bundle.putString("1103", JSON.toJSONString(list));
                intent.putExtras(bundle);
                this.activity.setResult(RESULT_OK, intent);
                this.activity.finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
