/*
 * Turns the "noteCids" extra into a list. Each comma-separated id is trimmed, looked up through
 * NoteDao and shown by its note title in a ListView built in code, which becomes the whole content
 * view. noteIds and the titles grow in step, so a tap maps its row position back to the id and
 * starts ShowNoteActivity with it as "noteId".
 */
package com.elnoren.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.ui.ShowNoteActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the notes on a marked passage of a book (extra "noteCids", note ids separated by commas);
 * a tap opens the note.
 */
public class OpenedNoteListActivity extends Activity {

    /**
     * Kept parallel to the titles list, so entry i is the id behind row i.
     */
    private final List<String> noteIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> titles = new ArrayList<String>();
        String cids = getIntent().getStringExtra("noteCids");
        if (!TextUtils.isEmpty(cids)) {
            NoteDao dao = NoteDao.getInstance(this);
            for (String cid : cids.split(",")) {
                cid = cid.trim();
                // Empty pieces from stray or doubled commas are skipped, so " a,,b " lists two
                // rows, a and b.
                if (cid.length() == 0) {
                    continue;
                }
                Note note = dao.getNoteByCid(cid);
                noteIds.add(cid);
                // An id with no stored note is still listed, titled by the id itself, and a tap on
                // it still opens that id.
                titles.add(note == null ? cid : note.getNoteTitle(this));
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OpenedNoteListActivity.this, ShowNoteActivity.class);
                intent.putExtra("noteId", noteIds.get(position));
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
