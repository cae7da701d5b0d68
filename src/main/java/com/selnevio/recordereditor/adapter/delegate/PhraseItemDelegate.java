/*
 * Binds phrase note items, shown as a text label inside a styled layout, following the same
 * status-driven pattern as the image rows. bindViewHolder resets the optional controls, the row
 * click and the layout background to the drawable captured when the holder was made. It then
 * applies EDITING (a focus-and-key EditText plus a row click), DRAGING_EDITING (drag and remove
 * buttons) or VIEW (a highlighted background). Positions reach the callbacks through view tags,
 * and actions go to the shared NoteItemListener when it is not null.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.listener.FocusChangeWatcher;
import com.selnevio.recordereditor.listener.NoteItemListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class PhraseItemDelegate implements ItemHandler {

    private Context context;
    private VoiceNoteItem.Type type;
    private NoteItemListener listener;

    public PhraseItemDelegate(Context context, VoiceNoteItem.Type type, NoteItemListener listener) {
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
        // Matches only PHRASE items.
        return datas.get(pos).getFileType() == VoiceNoteItem.Type.PHRASE;
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates without attaching to the parent, since RecyclerView attaches rows itself.
        return new PhraseViewHolder(LayoutInflater.from(context).inflate(R.layout.noteitem_phrase_tag, parent, false));
    }

    /**
     * 转成文本大小
     *
     * @param length 字节大小
     */
    private String formatSize(long length) {
        // Uses the same unit choice and truncation as the image delegate's helper. For example,
        // 5000000 bytes exceeds 1048576, so 5000000/1048576 = 4 gives "4M" and the fraction is
        // dropped.
        String result = null;
        int sub_string = 0;
        if (length > 1073741824) {
            sub_string = (int) ((length / 1073741824));
            result = sub_string + "G";
        } else if (length > 1048576) {
            sub_string = (int) ((length / 1048576));
            result = sub_string + "M";
        } else if (length > 1024) {
            sub_string = (int) ((length / 1024));
            result = sub_string + "K";
        } else {
            sub_string = (int) length;
            result = sub_string + "B";
        }
        return result;
    }

    @Override
    public void bindViewHolder(final List<VoiceNoteItem> datas, final int pos, RecyclerView.ViewHolder viewHolder, VoiceNoteItemAdapter.Status status) {
        VoiceNoteItem voiceNoteItem = datas.get(pos);
        PhraseViewHolder holder = (PhraseViewHolder) viewHolder;

        // Every bind undoes the previous one's visibility, click handlers and background, because
        // the holder may come from a row bound in another mode.
        holder.editText.setVisibility(View.GONE);
        holder.dragButton.setVisibility(View.GONE);
        holder.rootView.setOnClickListener(null);
        holder.removeButton.setVisibility(View.GONE);
        holder.removeButton.setOnClickListener(null);
        holder.phraseLayout.setBackground(holder.defaultBackground);

        // Tags give the key listener the position of the current bind.
        holder.editText.setTag(R.id.tag_pos, pos);
        holder.editText.setTag(R.id.tag_item, voiceNoteItem);

        if (status == VoiceNoteItemAdapter.Status.EDITING) {
            holder.editText.setVisibility(View.VISIBLE);
            if (holder.editText.getTag(R.id.tag_et_focus_watcher) instanceof FocusChangeWatcher) {
                holder.editText.setOnFocusChangeListener(null);
            }
            holder.editText.setFocusable(true);
            holder.editText.setFocusableInTouchMode(true);
            // A fresh focus watcher is attached per bind and remembered under its tag.
            FocusChangeWatcher watcher = new FocusChangeWatcher(holder.editText, listener);
            holder.editText.setOnFocusChangeListener(watcher);
            holder.editText.setTag(R.id.tag_et_focus_watcher, watcher);

            // If the listener says this position holds focus, focus is requested again so it
            // survives the rebind.
            if (listener != null && listener.getFocusedPosition() == pos) {
                holder.editText.setFocusable(true);
                holder.editText.setFocusableInTouchMode(true);
                holder.editText.requestFocus();
                holder.editText.requestFocusFromTouch();
            }

            // Row taps in EDITING go to onItemClick with the tapped view and the tagged position.
            holder.rootView.setTag(pos);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int pos = (int) v.getTag();
                    if (listener != null) {
                        listener.onItemClick(v, pos);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (status == VoiceNoteItemAdapter.Status.DRAGING_EDITING) {
            holder.dragButton.setVisibility(View.VISIBLE);
            // The holder on the tag is what onDragStart receives on ACTION_DOWN.
            holder.dragButton.setTag(holder);
            holder.dragButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                        if (listener != null) {
                            //开始拖拽
                            listener.onDragStart(holder);
                        }
                    }
                    // False keeps the touch unconsumed so other touch handling still runs.
                    return false;
                }
            });

            holder.removeButton.setVisibility(View.VISIBLE);
            // The remove handler reads this bind's position from the tag.
            holder.removeButton.setTag(pos);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int pos = (int) v.getTag();
                    if (listener != null) {
                        listener.onRemoveClick(pos);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (status == VoiceNoteItemAdapter.Status.VIEW) {
            // The background is only set in VIEW mode; other binds restore the layout's original
            // background in the reset above.
            holder.phraseLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_dark_yellow_corner));
        }

        // DEL and ENTER key-downs are consumed and forwarded with the tagged position. All other
        // events return false and reach default handling.
        holder.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int pos = (int) v.getTag(R.id.tag_pos);
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (listener != null) {
                            listener.onKeyPressed(VoiceNoteItem.Type.IMAGE, KeyEvent.KEYCODE_DEL, pos);
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (listener != null) {
                            listener.onKeyPressed(VoiceNoteItem.Type.IMAGE, KeyEvent.KEYCODE_ENTER, pos);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // Phrase text comes from the item's file content and is set in every status.
        holder.contentText.setText(voiceNoteItem.getFileContent());
        // The EditText only takes focus and key events; typed text is discarded
        holder.editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return "";
            }
        }});

    }

    /**
     * Static holder that caches the row's views along with the phrase layout's original
     * background. Binds put that Drawable back to undo the VIEW-mode highlight.
     */
    public static class PhraseViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View phraseLayout;
        Drawable defaultBackground;
        EditText editText;
        View removeButton;
        View dragButton;
        TextView contentText;

        public PhraseViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            editText = (EditText) itemView.findViewById(R.id.edit_mode_et);
            contentText = (TextView) itemView.findViewById(R.id.content_tv);
            dragButton = itemView.findViewById(R.id.drag_btn);
            phraseLayout = itemView.findViewById(R.id.phrase_layout);
            // Captured once at creation, before any bind changes it, so it holds the layout's
            // original background.
            defaultBackground = phraseLayout.getBackground();
            removeButton = itemView.findViewById(R.id.remove_btn);
        }
    }
}
