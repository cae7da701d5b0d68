/*
 * Renders a plain note row in a RecyclerView, with controls that depend on the adapter status.
 * createViewHolder inflates the layout into a DefaultViewHolder. bindViewHolder resets the reused
 * holder, then shows the edit field in EDITING or the drag and remove buttons in DRAGING_EDITING.
 * User actions reach the NoteItemListener with positions read back from view tags written during
 * binding: focus changes through a FocusChangeWatcher, drag start, remove clicks, and Delete/Enter
 * key presses. The edit field has an input filter that rejects all inserted text, so typing never
 * changes its content.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.listener.FocusChangeWatcher;
import com.selnevio.recordereditor.listener.NoteItemListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class DefaultItemHandler implements ItemHandler {

    private VoiceNoteItem.Type type;
    private Context context;
    /**
     * May be null; every callback below checks it first, so the row still binds and reacts without
     * a listener.
     */
    private NoteItemListener listener;


    public DefaultItemHandler(Context context, VoiceNoteItem.Type type, NoteItemListener listener) {
        this.type = type;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        // The view type is the value of the Type given to the constructor, not something derived
        // from any item.
        return type.getValue();
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.noteitem_default, parent, false);
        return new DefaultViewHolder(view);
    }

    @Override
    public void bindViewHolder(List<VoiceNoteItem> dataSet, int position, RecyclerView.ViewHolder holder, VoiceNoteItemAdapter.Status status) {
        VoiceNoteItem item = dataSet.get(position);
        DefaultViewHolder viewHolder = (DefaultViewHolder) holder;
        // Holders are reused across positions and statuses, so every bind first hides the optional
        // views and drops the remove click handler; only the branch for the current status turns
        // its parts back on.
        viewHolder.editText.setVisibility(View.GONE);
        viewHolder.dragButton.setVisibility(View.GONE);
        viewHolder.removeButton.setVisibility(View.GONE);
        viewHolder.removeButton.setOnClickListener(null);

        // When a key arrives, the key handler reads the position back from this tag, so it reports
        // the position of the latest bind.
        viewHolder.editText.setTag(R.id.tag_pos, position);

        viewHolder.editText.setTag(R.id.tag_item, item);
        if (status == VoiceNoteItemAdapter.Status.EDITING) {
            viewHolder.editText.setVisibility(View.VISIBLE);
            // 先移除已挂上的焦点监听，再挂新的
            if (viewHolder.editText.getTag(R.id.tag_et_focus_watcher) instanceof FocusChangeWatcher) {
                viewHolder.editText.setOnFocusChangeListener(null);
            }

            viewHolder.editText.setFocusable(true);
            viewHolder.editText.setFocusableInTouchMode(true);

            // A new watcher is created on every bind and also kept in a tag; on the next bind, the
            // check above uses that tag to detect the existing watcher.
            FocusChangeWatcher focusWatcher = new FocusChangeWatcher(viewHolder.editText, listener);
            viewHolder.editText.setOnFocusChangeListener(focusWatcher);
            viewHolder.editText.setTag(R.id.tag_et_focus_watcher, focusWatcher);
            // When the listener reports this position as the focused one, focus is requested
            // again, so a row that had focus before being rebound gets it back.
            if (listener != null && listener.getFocusedPosition() == position) {
                viewHolder.editText.setFocusable(true);
                viewHolder.editText.setFocusableInTouchMode(true);
                viewHolder.editText.requestFocus();
                viewHolder.editText.requestFocusFromTouch();
            }


        } else if (status == VoiceNoteItemAdapter.Status.DRAGING_EDITING) {
            viewHolder.dragButton.setVisibility(View.VISIBLE);
            viewHolder.dragButton.setTag(viewHolder);
            // On ACTION_DOWN, the handle passes the holder stored in its tag to onDragStart;
            // returning false leaves the touch unconsumed, so the rest of the gesture still
            // reaches other handlers.
            viewHolder.dragButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                        if (listener != null) {
                            listener.onDragStart(holder);
                        }
                    }
                    return false;
                }
            });
            viewHolder.removeButton.setVisibility(View.VISIBLE);
            // The bound position is stored on the button and read back on click, so onRemoveClick
            // receives the position of the latest bind.
            viewHolder.removeButton.setTag(position);
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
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
        }

        // 删除键和回车键交给监听器处理
        viewHolder.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key down, DEL is reported as Type.DEFAULT and returns at once; ENTER is
                // reported and then falls through to the final return.
                int pos = (int) v.getTag(R.id.tag_pos);
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (listener != null) {
                            listener.onKeyPressed(VoiceNoteItem.Type.DEFAULT, KeyEvent.KEYCODE_DEL, pos);
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (listener != null) {
                            listener.onKeyPressed(VoiceNoteItem.Type.DEFAULT, KeyEvent.KEYCODE_ENTER, pos);
                        }
                    }
                }

                // Delete and Enter events are consumed, including their ACTION_UP events; any other
                // key goes on to the field and the activity.
                return keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Returning "" for every change replaces each insertion with nothing, so input never adds
        // text to the field.
        viewHolder.editText.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        return "";
                    }
                }
        });
    }

    @Override
    public boolean isSupported(List<VoiceNoteItem> dataSet, int position) {
        // Returns false for any data set and position; neither argument is read.
        return false;
    }


    /**
     * Caches the row's views, looked up once when the holder is created, so each bind reuses them.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        EditText editText;
        View dragButton;
        View removeButton;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            editText = (EditText) itemView.findViewById(R.id.edit_mode_et);
            dragButton = itemView.findViewById(R.id.drag_btn);
            removeButton = itemView.findViewById(R.id.remove_btn);
        }

    }

}
