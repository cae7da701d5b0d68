/*
 * Looks up one note by the id in its launching intent and builds a menu bar, title and abstract in
 * code. It keeps the note's id and upload status in fields that the menu listener reads later.
 * Delete goes through NoteDataManager and closes the screen on success. Copying the link and
 * sharing both need the status to equal 2, and both build their address from the Base64 of the id.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.listener.ResultCallback;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

/**
 * Shows a note (the "noteId" extra, from the local table) with its menu (MenuClickListener):
 * edit, delete, copy its link, share it.
 */
public class NoteDetailActivity extends Activity {
    /**
     * Read from the launching intent; a missing or empty id skips the lookup and leaves both text
     * views blank.
     */
    String noteId;
    /** The note's status; 2 means uploaded. */
    int uploadStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteId = getIntent().getStringExtra("noteId");
        NoteInfo note = TextUtils.isEmpty(noteId) ? null : new NoteDataManager(this).findNote(noteId);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OptionMenuView menuView = new OptionMenuView(this);
        menuView.inflate(R.menu.recorder_note_detail);
        menuView.setOnOptionMenuClickListener(new MenuClickListener(this));
        root.addView(menuView);
        TextView titleView = new TextView(this);
        TextView abstractView = new TextView(this);
        root.addView(titleView);
        root.addView(abstractView);
        setContentView(root);
        // uploadStatus is set only when the note is found, so a missing note leaves it at 0 and
        // the copy and share actions answer with a toast.
        if (note != null) {
            uploadStatus = note.getStatu();
            titleView.setText(note.getTitle());
            abstractView.setText(note.getAbstractText());
        }
    }

    /**
     * Asks NoteDataManager to delete the current id. On success the activity returns RESULT_OK and
     * finishes; on error it shows the manager's message and stays open.
     */
    void deleteNote() {
        new NoteDataManager(this).deleteNote(noteId, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer result) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(NoteDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The menu's share: hands the note's link to the share sheet once the note is uploaded. */
    void handleOtherMenuItem() {
        if (uploadStatus != 2) {
            Toast.makeText(this, R.string.recorder_note_uploading, Toast.LENGTH_SHORT).show();
            return;
        }
        // getBytes() uses the platform default charset; an id such as "abc" encodes to "YWJj",
        // giving the address ending in /viewnote/YWJj.
        String link = "http://notes.example/viewnote/" + Base64.encodeToString(noteId.getBytes(), Base64.NO_WRAP);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        // The chooser gets a null title and offers every app that accepts plain text.
        startActivity(Intent.createChooser(share, null));
    }

    /**
     * Keeps the activity so the menu can reach its fields and helpers; every branch returns true,
     * so each click counts as handled, including the early return for a note not yet uploaded.
     */
    static class MenuClickListener implements OptionMenuView.OnOptionMenuClickListener {
        final NoteDetailActivity activity;

        MenuClickListener(NoteDetailActivity noteDetailActivity) {
            activity = noteDetailActivity;
        }

        @Override
        public boolean onOptionMenuClick(int position, OptionMenu menuItem) {
            if (menuItem.getId() == R.id.menu_edit) {
                // Edit only shows a short toast.
                Toast.makeText(activity, "手机端暂时不支持编辑功能", Toast.LENGTH_SHORT).show();
            } else if (menuItem.getId() == R.id.menu_delete) {
                activity.deleteNote();
            } else if (menuItem.getId() == R.id.menu_copy_link) {
                if (activity.uploadStatus != 2) {
                    Toast.makeText(activity, "笔记正在上传，暂时无法复制哦!", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
                    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService("clipboard");
                    // The link ends with noteId encoded in Base64 with Base64.NO_WRAP.
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", new StringBuilder().append("http://notes.example/viewnote/").append(Base64.encodeToString(activity.noteId.getBytes(), Base64.NO_WRAP)).toString()));
                    Toast.makeText(activity, "复制成功！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any item other than edit, delete and copy link lands here.
                activity.handleOtherMenuItem();
            }
            return true;
        }
    }
}
