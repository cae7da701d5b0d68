/*
 * Binds TEXT rows to a layout whose EditText shows the item's content, together with drag and
 * remove buttons. Each bind resets the drag and remove buttons, then sets focus behaviour by
 * status. In EDITING the field can take focus and gets a focus watcher. In DRAGING_EDITING it
 * cannot take focus and the drag and remove buttons are shown. VIEW and every other status also
 * make it unfocusable. The text is then refilled while the old TextChangeWatcher is detached, and
 * a new one is attached after. A key listener reports DEL to the listener when the field is empty,
 * or passes a separate code when the cursor sits at the start.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.selnevio.recordereditor.listener.TextChangeWatcher;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class TextDelegate implements ItemHandler {
    private VoiceNoteItem.Type type;
    private Context context;
    private NoteItemListener listener;

    public TextDelegate(Context context, VoiceNoteItem.Type type, NoteItemListener noteItemListener) {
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
        return dataList.get(pos).getFileType() == VoiceNoteItem.Type.TEXT;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.noteitem_text, parent, false);
        return new TextHolder(view);
    }

    @Override
    public void bindViewHolder(final List<VoiceNoteItem> dataList, final int pos, RecyclerView.ViewHolder holder, VoiceNoteItemAdapter.Status curStatus) {
        VoiceNoteItem item = dataList.get(pos);
        TextHolder textHolder = (TextHolder) holder;

        // 第一步，先隐藏所有可选元素
        // 拖动按钮
        textHolder.dragButton.setVisibility(View.GONE);

        // 删除按钮
        textHolder.removeButton.setVisibility(View.GONE);
        // Clearing the listener matters because hiding the button alone would keep the old handler
        // with its earlier position tag.
        textHolder.removeButton.setOnClickListener(null);

        // 这样写主要用于onKey事件
        textHolder.editText.setTag(R.id.tag_pos, pos);
        // These tags let the key listener read the current row from the view, so a reused holder
        // does not report an old position.
        textHolder.editText.setTag(R.id.tag_item, item);
        
        if (curStatus == VoiceNoteItemAdapter.Status.EDITING) {

            // The watcher from an earlier EDITING bind is removed; the tag shows whether one was
            // set.
            if(textHolder.editText.getTag(R.id.tag_et_focus_watcher) instanceof FocusChangeWatcher){
                textHolder.editText.setOnFocusChangeListener(null);
            }
            textHolder.editText.setFocusable(true);
            textHolder.editText.setFocusableInTouchMode(true);
            // Only the row whose position equals listener.getFocusedPosition() asks for focus; the
            // other rows stay focusable but unfocused.
            if ((listener != null) && (listener.getFocusedPosition() == pos)) {
                textHolder.editText.setFocusable(true);
                textHolder.editText.setFocusableInTouchMode(true);
                textHolder.editText.requestFocus();
                textHolder.editText.requestFocusFromTouch();
            }
            // Stored under its own tag so the next EDITING bind can detach it.
            FocusChangeWatcher focusChangeWatcher = new FocusChangeWatcher(textHolder.editText,listener);
            textHolder.editText.setOnFocusChangeListener(focusChangeWatcher);
            textHolder.editText.setTag(R.id.tag_et_focus_watcher,focusChangeWatcher);
        } else if (curStatus == VoiceNoteItemAdapter.Status.DRAGING_EDITING) {

            // 设为不可编辑
            textHolder.editText.setFocusable(false);
            // Without focus the field cannot be typed in, which keeps dragging from opening the
            // keyboard.
            textHolder.editText.setFocusableInTouchMode(false);


            textHolder.dragButton.setVisibility(View.VISIBLE);
            textHolder.dragButton.setTag(textHolder);
            textHolder.dragButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
                        if (listener != null) {
                            listener.onDragStart(holder);
                        }
                    }

                    return false;
                }
            });

            // 为removal button提供点击删除事件
            textHolder.removeButton.setVisibility(View.VISIBLE);
            // Each bind overwrites this tag, so a remove click reports the row currently shown.
            textHolder.removeButton.setTag(pos);
            textHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    int itemPos = (int) view.getTag();
                    if (listener != null) {
                        listener.onRemoveClick(itemPos);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if ((curStatus == VoiceNoteItemAdapter.Status.VIEW)) {
            // 设为不可编辑
            textHolder.editText.setFocusable(false);
            textHolder.editText.setFocusableInTouchMode(false);
        } else {

            // 设为不可编辑
            textHolder.editText.setFocusable(false);
            textHolder.editText.setFocusableInTouchMode(false);
        }
        
        // The previous text watcher is removed before setText, so filling the field with this
        // item's content is not reported as an edit through a watcher from an earlier bind.
        if(textHolder.editText.getTag(R.id.tag_et_watcher) instanceof TextChangeWatcher){
            textHolder.editText.removeTextChangedListener((TextChangeWatcher) textHolder.editText.getTag(R.id.tag_et_watcher));
        }
        
        textHolder.editText.setText(item.getFileContent());
        if(item.getFileContent() != null){
            // Moves the cursor to the end; for content "abc" the selection becomes 3. Null content
            // skips this step.
            textHolder.editText.setSelection(item.getFileContent().toString().length());
        }
        // Attached only after the text is set, so only later user edits reach it. It is kept in a
        // tag so the next bind can remove it.
        TextChangeWatcher textChangeWatcher = new TextChangeWatcher(textHolder.editText,listener);
        textHolder.editText.addTextChangedListener(textChangeWatcher);
        textHolder.editText.setTag(R.id.tag_et_watcher,textChangeWatcher);

        // Only DEL key-downs are inspected; ENTER and every other key return false, so the
        // EditText handles them itself.
        textHolder.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                int pos = (int) view.getTag(R.id.tag_pos);
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            EditText editText = (EditText)view;
                            if (listener != null) {
                                // With empty text, DEL is reported and consumed (true), since
                                // there is nothing to delete. With text and the cursor at index 0,
                                // code 92 is reported instead, but the method still returns false,
                                // so the normal delete also runs and removes nothing at that spot.
                                // A null listener skips both cases.
                                if(TextUtils.isEmpty(editText.getText().toString())){
                                    listener.onKeyPressed(VoiceNoteItem.Type.TEXT, KeyEvent.KEYCODE_DEL, pos);
                                    return true;
                                }else if(editText.getSelectionStart() == 0){
                                    // 光标在开头
                                    listener.onKeyPressed(VoiceNoteItem.Type.TEXT, 92, pos);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    public class TextHolder extends RecyclerView.ViewHolder {
        View rootView;
        EditText editText;
        View dragButton;
        View removeButton;

        public TextHolder(View root) {
            super(root);
            rootView = root.findViewById(R.id.root_view);
            editText = (EditText) root.findViewById(R.id.edit_mode_et);
            dragButton = root.findViewById(R.id.drag_btn);
            removeButton = root.findViewById(R.id.remove_btn);
        }
    }
}
