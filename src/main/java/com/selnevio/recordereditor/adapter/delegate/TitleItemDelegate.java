/*
 * Binds the note's title row, switching between an editable field and a read-only label by adapter
 * status. In EDITING and DRAGING_EDITING it loads the item's content into the EditText and
 * reattaches a TextChangeWatcher that passes edits to the NoteItemListener. In VIEW it shows the
 * title from the item's NoteInfo instead. Watchers are tracked per view through a tag, so a
 * recycled row drops the watcher from its earlier bind.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.listener.NoteItemListener;
import com.selnevio.recordereditor.listener.TextChangeWatcher;

import java.util.List;

public class TitleItemDelegate implements ItemHandler {

    private Context context;
    private NoteItemListener listener;
    private VoiceNoteItem.Type type;

    public TitleItemDelegate(Context context, VoiceNoteItem.Type type, NoteItemListener listener) {
        this.type = type;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return type.getValue();
    }

    @Override
    public boolean isSupported(List<VoiceNoteItem> datas, int pos) {
        return datas.get(pos).getFileType() == VoiceNoteItem.Type.TITLE;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.noteitem_title, parent, false));
    }

    @Override
    public void bindViewHolder(List<VoiceNoteItem> datas, int pos, RecyclerView.ViewHolder viewHolder, VoiceNoteItemAdapter.Status status) {
        VoiceNoteItem voiceNoteItem = datas.get(pos);
        // NoteInfo is read for every status but used only in VIEW mode.
        NoteInfo noteInfo = voiceNoteItem.getNoteInfo();
        TitleViewHolder holder = (TitleViewHolder) viewHolder;
        // Both editing states show the same editor, so dragging does not change the title row. Any
        // other status, such as CHOOSE, changes nothing and leaves the views as the last bind set
        // them.
        if (status == VoiceNoteItemAdapter.Status.EDITING || status == VoiceNoteItemAdapter.Status.DRAGING_EDITING) {
            holder.titleEditText.setVisibility(View.VISIBLE);
            holder.viewLayout.setVisibility(View.GONE);

            Object oldWatcher = holder.titleEditText.getTag(R.id.tag_et_watcher);
            if (oldWatcher instanceof TextWatcher) {
                holder.titleEditText.removeTextChangedListener((TextWatcher) oldWatcher);
            }
            // setText runs after the old watcher is removed and before the new one is added, so
            // loading the stored content reports no edit to the listener.
            holder.titleEditText.setText(voiceNoteItem.getFileContent());
            holder.titleEditText.setTag(R.id.tag_pos, pos);
            holder.titleEditText.setTag(R.id.tag_item, voiceNoteItem);

            // A new watcher is added on every bind and stored under a tag. The watcher from an
            // earlier bind of the same view is removed above before the text is set.
            TextChangeWatcher watcher = new TextChangeWatcher(holder.titleEditText, listener);
            holder.titleEditText.addTextChangedListener(watcher);
            holder.titleEditText.setTag(R.id.tag_et_watcher, watcher);
        } else if (status == VoiceNoteItemAdapter.Status.VIEW) {
            // View mode reads the title from NoteInfo, not the item's file content that the editor
            // shows.
            holder.titleText.setText(noteInfo.getTitle());
            holder.titleEditText.setVisibility(View.GONE);
            holder.viewLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caches the row's views once. The editor and viewLayout are toggled so that only one of them
     * is visible after an EDITING, DRAGING_EDITING or VIEW bind.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleText;
        EditText titleEditText;
        View viewLayout;

        public TitleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            viewLayout = itemView.findViewById(R.id.view_layout);
            titleEditText = (EditText) itemView.findViewById(R.id.edit_title);
        }
    }
}
