package com.selnevio.recordereditor;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.NoteInfo;

/**
 * The voice note screen, in its shortest form: shows the note named by the "noteId" extra (title
 * and text, from the local table through NoteDataManager). Without a note id it opens empty for
 * a new recording. "local" and "mediaTime" (the played length in ms) come from the player.
 * The result is always OK so the list reloads.
 */
public class RecorderEditorActivity extends Activity {
    public static final String EXTRA_NOTE_ID = "noteId";
    public static final String EXTRA_LOCAL = "local";
    public static final String EXTRA_MEDIA_TIME = "mediaTime";

    String noteId;
    boolean local;
    long mediaTime;
    NoteInfo note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteId = getIntent().getStringExtra(EXTRA_NOTE_ID);
        local = getIntent().getBooleanExtra(EXTRA_LOCAL, false);
        mediaTime = getIntent().getLongExtra(EXTRA_MEDIA_TIME, 0);
        if (!TextUtils.isEmpty(noteId)) {
            note = new NoteDataManager(this).findNote(noteId);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        TextView textView = new TextView(this);
        if (note != null) {
            titleView.setText(note.getTitle());
            textView.setText(TextUtils.isEmpty(note.getAbstractText()) ? note.getContent() : note.getAbstractText());
        }
        root.addView(titleView);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setResult(RESULT_OK);
    }
}
