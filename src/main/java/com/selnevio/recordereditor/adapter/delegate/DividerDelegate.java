/*
 * Binds DIVIDER rows to a layout holding a time label and an EditText. The adapter uses
 * isSupported to pick this handler and getViewType for the view-type id, then calls
 * createViewHolder and bindViewHolder. Each bind first resets the recycled holder to its default
 * look and then applies the EDITING or VIEW setup. In EDITING the EditText is shown and can take
 * focus, but it drops every typed character, so it only holds focus and passes DEL and ENTER to
 * the listener with the row position. In VIEW the label is coloured by playing state, and clicking
 * it reports a check of that row.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

public class DividerDelegate implements ItemHandler {
    /**
     * Set by the constructor and returned by getViewType; isSupported does not read it and always
     * tests for DIVIDER.
     */
    private VoiceNoteItem.Type type;
    private Context context;
    /**
     * May be null; every callback below checks it before use.
     */
    private NoteItemListener listener;

    public DividerDelegate(Context context, VoiceNoteItem.Type type, NoteItemListener noteItemListener) {
        this.type = type;
        this.context = context;
        this.listener = noteItemListener;
    }

    @Override
    public int getViewType() {
        return type.getValue();
    }

    @Override
    public boolean isSupported(List<VoiceNoteItem> dataList, int pos) {
        // The position must be in range for dataList, or List.get throws
        // IndexOutOfBoundsException.
        return dataList.get(pos).getFileType() == VoiceNoteItem.Type.DIVIDER;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_tag, parent, false);
        return new DividerHolder(view);
    }

    @Override
    public void bindViewHolder(List<VoiceNoteItem> dataList, int pos, RecyclerView.ViewHolder holder, VoiceNoteItemAdapter.Status curStatus) {
        VoiceNoteItem item = dataList.get(pos);
        DividerHolder dividerHolder = (DividerHolder) holder;
        // The next four steps undo what an earlier bind may have left on a reused holder: the
        // EditText is hidden, the click listener is removed, and the background and text colour go
        // back to those captured in the constructor; without this, a row last bound in VIEW would
        // keep its coloured badge in other statuses.
        dividerHolder.timeText.setText(item.getStartTime());
        dividerHolder.editText.setVisibility(View.GONE);
        dividerHolder.timeText.setOnClickListener(null);
        dividerHolder.timeText.setBackground(dividerHolder.defaultBackground);
        dividerHolder.timeText.setTextColor(dividerHolder.defaultTextColor);

        // The key listener reads the position from this tag rather than from the bind parameter,
        // so a reused holder always reports the row it was last bound to.
        dividerHolder.editText.setTag(R.id.tag_pos, pos);
        dividerHolder.editText.setTag(R.id.tag_item, item);
        // Only EDITING and VIEW change the views; in any other status the EditText stays hidden
        // and the label keeps its own look, with no click listener.
        if (curStatus == VoiceNoteItemAdapter.Status.EDITING) {
            //is editing
            dividerHolder.editText.setVisibility(View.VISIBLE);
            // A watcher from an earlier EDITING bind is detached before the focus requests just
            // below, so those requests do not reach it; the tag shows whether such a watcher was
            // set.
            if(dividerHolder.editText.getTag(R.id.tag_et_focus_watcher) instanceof FocusChangeWatcher){
                dividerHolder.editText.setOnFocusChangeListener(null);
            }
            dividerHolder.editText.setFocusable(true);
            dividerHolder.editText.setFocusableInTouchMode(true);
            //播放的时候自动获得焦点
            if (item.isPlaying()) {
                dividerHolder.editText.requestFocus();
                dividerHolder.editText.requestFocusFromTouch();
            }
            // A new watcher is made on each bind and stored under its own tag, so the next bind
            // can find and detach it.
            FocusChangeWatcher focusChangeWatcher = new FocusChangeWatcher(dividerHolder.editText,listener);
            dividerHolder.editText.setOnFocusChangeListener(focusChangeWatcher);
            dividerHolder.editText.setTag(R.id.tag_et_focus_watcher,focusChangeWatcher);
            // This runs after the new watcher is attached, so the watcher sees the focus gain; for
            // example, getFocusedPosition() returning 3 refocuses only the row bound at position
            // 3.
            if ((listener != null) && (listener.getFocusedPosition() == pos)) {
                dividerHolder.editText.setFocusable(true);
                dividerHolder.editText.setFocusableInTouchMode(true);
                dividerHolder.editText.requestFocus();
                dividerHolder.editText.requestFocusFromTouch();
            }
        } else if (curStatus == VoiceNoteItemAdapter.Status.VIEW) {
            // Green marks the playing divider and blue marks the others; both get white text
            // below, which the reset at the top undoes on the next bind.
            if (item.isPlaying()) {
                dividerHolder.timeText.setBackground(context.getResources().getDrawable(R.drawable.shape_green_corner));
            } else {
                dividerHolder.timeText.setBackground(context.getResources().getDrawable(R.drawable.shape_blue_corner));
            }

            dividerHolder.timeText.setTextColor(context.getResources().getColor(R.color.white));
            // The click handler reads the row from this tag, which each VIEW bind overwrites, so
            // the check is sent for the current position.
            dividerHolder.timeText.setTag(pos);
            dividerHolder.timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    int position = (int) view.getTag();
                    if (listener != null) {
                        listener.onItemCheckChanged(position, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // This is set in every status. It acts only on ACTION_DOWN of DEL and ENTER, and it
        // consumes both keys even when the listener is null; other keys and key-up events return
        // false for default handling.
        dividerHolder.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                int pos = (int) view.getTag(R.id.tag_pos);
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            if (listener != null) {
                                listener.onKeyPressed(VoiceNoteItem.Type.DIVIDER, KeyEvent.KEYCODE_DEL, pos);
                            }
                            return true;
                        case KeyEvent.KEYCODE_ENTER:
                            if (listener != null) {
                                listener.onKeyPressed(VoiceNoteItem.Type.DIVIDER, KeyEvent.KEYCODE_ENTER, pos);
                            }
                            return true;
                        default:
                            break;
                    }
                }

                return false;
            }
        });
        // 屏蔽所有输入
        dividerHolder.editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                // Returning an empty string replaces every insertion, so the text can never
                // change; key events still reach the key listener above.
                return "";
            }
        }});

    }

    public class DividerHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView timeText;
        Drawable defaultBackground;
        ColorStateList defaultTextColor;
        EditText editText;

        public DividerHolder(View root) {
            super(root);
            rootView = root.findViewById(R.id.root_view);
            timeText = (TextView) root.findViewById(R.id.time_tag_txt);
            defaultBackground = timeText.getBackground();
            defaultTextColor = timeText.getTextColors();
            editText = (EditText) root.findViewById(R.id.edit_mode_et);
        }
    }
}
