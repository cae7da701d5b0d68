/*
 * Lists notes in an `AdapterView`, one row per note showing the title and description from its
 * editor data. It reuses row views through a tag-held view holder.
 */
package com.elnoren.mobile.note.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

import java.util.List;

public class NoteListAdapter extends BaseAdapter {
    private List<Note> notes;

    public NoteListAdapter(List<Note> notes) {
        this.notes = notes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; `getNote` is called only with positions below this count.
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Object getItem(int i) {
        return getNote(i);
    }

    public Note getNote(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteViewHolder holder;
        // Recycled rows keep their holder in the view tag, so `findViewById` runs only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_html, null);
            holder = new NoteViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NoteViewHolder) convertView.getTag();
        }
        Note note = getNote(position);
        bindNote(note, holder);
        return convertView;
    }

    private void bindNote(Note note, NoteViewHolder holder) {
        EditorData data = note.getEditorData();
        String title = data.getTitle();
        // A null or empty title shows a fixed placeholder; the description is shown as it is.
        if (TextUtils.isEmpty(title))
            title = "无标题";
        holder.titleView.setText(title);
        holder.describeView.setText(data.getDescribe());
    }

    protected class NoteViewHolder {
        private TextView titleView;
        private TextView describeView;

        public NoteViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            describeView = (TextView) view.findViewById(R.id.tvContent);
        }
    }
}
