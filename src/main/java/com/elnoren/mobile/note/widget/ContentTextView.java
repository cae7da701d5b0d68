/*
 * Shows one text block of a note either as an editable field or as a rich-text label, and reports
 * user actions to a ContentItemListener along with the block's position. setNoteText loads the
 * same text into both views, and setEditMode chooses which one is visible. The focusEditor methods
 * place the cursor and then raise the keyboard through the shared Handler. Key presses, touches
 * and text changes in the field come back through KeyHandler, onTouch and ContentWatcher, which
 * call onDeleteAtStart, onCursorMoved and onBlankStateChanged. The same Handler carries the
 * delayed newline insert that Enter queues and that any text change cancels.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.util.RichTextUtil;
import com.elnoren.mobile.util.ViewUtil;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ContentTextView extends LinearLayout implements View.OnClickListener,
        View.OnTouchListener, View.OnLongClickListener {

    /**
     * Message code for the delayed newline insert; ContentWatcher removes pending messages with
     * this code on every text change.
     */
    private final static int insertNewlineWhat = 9;

    private ContentItemListener itemListener;
    //文本是否为编辑状态
    private boolean editMode = true;
    private Context context;
    private Handler handler;

    //内容文本框
    private ContentEditText editText;
    private TextView textView;

    //该内容框对应的数据实体
    private NoteText note;

    //当前文本框在Content中的位置
    private int position;

    /**
     * Set when a link in the label is tapped, so that onClick swallows the one click that follows
     * instead of reporting an item click.
     */
    private boolean ignoreNextClick = false;

    private RichTextUtil.RichTextCallback callback;

    public interface OnContentTouchListener {
        /**
         * Called with the cursor index and this block's position after each touch in edit mode and
         * after every text change.
         */
        public void onCursorMoved(int cursorIndex, int viewIndexInParent);
    }

    private OnContentTouchListener touchListener;

    public void setOnContentTouchListener(OnContentTouchListener listener) {
        this.touchListener = listener;
    }

    public ContentTextView(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Field initializers, including textWatcher and touchHandler, run after super returns and
     * before initViews, so the watcher already exists when it is registered.
     */
    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_text, this);
        editText = (ContentEditText) findViewById(R.id.et_item);
        textView = (TextView) findViewById(R.id.tv_item);

        editText.setOnClickListener(this);
        textView.setOnClickListener(this);

        editText.setOnLongClickListener(this);
        textView.setOnLongClickListener(this);

        editText.setOnTouchListener(this);

        this.setOnLongClickListener(this);
        this.setOnClickListener(this);

        //设置按键监听器
        editText.setOnKeyListener(new KeyHandler());
        //设置文字监听器
        editText.addTextChangedListener(textWatcher);
        editText.setTextWatcher(textWatcher);

        // Handles only the newline message. It inserts "\n" at the saved index and skips the
        // insert when the text has since become shorter, e.g. a saved index of 8 after the text
        // shrank to 5 characters.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == insertNewlineWhat) {
                    int index = msg.arg1;
                    Editable ed = editText.getText();
                    if (index <= ed.length()) {
                        ed.insert(index, "\n");
                    }
                }
            }
        };
    }

    public void setNoteText(NoteText note) {
        this.note = note;
        // The watcher is detached while the text loads, so setText reports no blank-state change
        // or cursor move for text the user did not type.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(note.getText());
        editText.addTextChangedListener(textWatcher);
        callback = new RichTextUtil.RichTextCallback() {
            @Override
            public void onUrlClick(String url) {
                ignoreNextClick = true;
            }
        };
        // The label gets the same text rendered with links; a link tap only sets ignoreNextClick
        // through the callback.
        RichTextUtil.setRichText(getContext(), textView, note.getText(), callback);
    }

    public void setEditMode(boolean editMode) {
        // Acts only on a real change; each switch hides one view and shows the other.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (editMode) {
                textView.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
            } else {
                editText.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;

    }

    public void setContentItemListener(ContentItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // A click that follows a link tap is consumed once: the flag is cleared and no item click
        // is reported.
        if (!ignoreNextClick) {
            if (itemListener != null) {
                itemListener.onItemClick(note, position);
            }
        } else {
            ignoreNextClick = false;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != callback) {
            callback.handled = true;
        }
        // The listener's answer decides whether the long press is consumed; without a listener it
        // is not.
        if (itemListener != null) {
            return itemListener.onItemLongClick(note, position);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch listener runs before the field handles the touch itself, so reading the
        // selection is deferred by a post; returning false leaves the touch to the field.
        if (editMode && touchListener != null) {
            touchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    touchListener.onCursorMoved(editText.getSelectionStart(), position);
                }
            }, 1l);
        }
        return false;
    }

    //txt是否为空白(只有空格)
    private boolean isBlank(String txt) {
        // trim strips every character up to U+0020, so tabs and newlines also count as blank, and
        // an empty string is blank.
        return "".equals(txt.trim());
    }

    public void focusEditor(boolean setCursorAtEnd) {
        focusEditor(setCursorAtEnd, false);
    }

    /**
     * Focus is cleared and requested again, and the cursor is optionally moved to the end. The
     * keyboard is then shown 100 ms later from the handler queue.
     */
    public void focusEditor(boolean setCursorAtEnd, boolean immediatelyFocus) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();

        if (setCursorAtEnd) {
            editText.setSelection(editText.getText().length());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.showSoftInput(context, editText);
            }
        }, 100);
    }

    /**
     * 获得焦点，并设置光标。光标不设置在开头和结尾，而是置于一个指定位置
     *
     * @param index 光标位置
     */
    public void focusEditorAt(int index) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        // index must lie between 0 and the text length, because setSelection throws for positions
        // outside the text.
        editText.setSelection(index);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.showSoftInput(context, editText);
            }
        }, 100);
    }

    public void focusEditorUnlessVoice(boolean setCursorAtEnd, boolean immediatelyFocus, String from) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        if (setCursorAtEnd) {
            editText.setSelection(editText.getText().length());
        }

        // The keyboard is skipped when the request comes from "voiceRecord"; focus and cursor
        // still move.
        if (!StringUtils.isEqual(from, "voiceRecord")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showSoftInput(context, editText);
                }
            }, 100);
        }

    }

    @Override
    public boolean isFocused() {
        // Reports focus for the whole block when either the layout or its inner edit field holds
        // it.
        return super.isFocused() || editText.isFocused();
    }


    //文字监听器
    private class ContentWatcher implements TextWatcher {
        /**
         * Text captured just before each change. beforeTextChanged always runs before
         * afterTextChanged, so this is set by the time it is compared.
         */
        private String previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any change, including the field's own handling of Enter, cancels a pending newline
            // insert; the handler inserts only when no other change arrives within the 10 ms.
            handler.removeMessages(insertNewlineWhat);
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean wasBlank = isBlank(previousText);
            // True when both texts are blank or both are not. For example, "  " to "a" gives false
            // and fires onBlankStateChanged, while "a" to "ab" gives true.
            boolean sameBlankState = wasBlank ? isBlank(s.toString()) : !isBlank(s.toString());

            if (!sameBlankState && itemListener != null) {
                itemListener.onBlankStateChanged();
            }

            if (touchListener != null) {
                // Reports the cursor end after every change, including the handler's own newline
                // insert.
                touchListener.onCursorMoved(editText.getSelectionEnd(), position);
            }


        }
    }

    //按钮监听器
    private class KeyHandler implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (v instanceof EditText && event.getAction() == KeyEvent.ACTION_DOWN) {
                EditText et = (EditText) v;
                int selectionStart = et.getSelectionStart();
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    // Backspace is left to the field unless the cursor sits at index 0.
                    if (selectionStart > 0) {
                        return false;
                    }

                    // At the start of any block but the first, the delete is reported with the
                    // previous block's position. The key is consumed even when isRepeatedClick
                    // suppresses the call; in the first block the key falls through to the field.
                    if (itemListener != null && position > 0) {
                        if (!ViewUtil.isRepeatedClick(v)) {
                            itemListener.onDeleteAtStart(position - 1);
                        }
                        return true;
                    }

                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter is not consumed; a newline at the pressed position is queued for 10 ms
                    // later and dropped if the text changes first.
                    Message msg = new Message();
                    msg.what = insertNewlineWhat;
                    msg.arg1 = selectionStart;
                    handler.sendMessageDelayed(msg, 10);
                }
            }
            return false;
        }
    }

    private ContentWatcher textWatcher = new ContentWatcher();

    /**
     * Runs only the deferred cursor reports from onTouch, separate from the handler that carries
     * newline messages.
     */
    private Handler touchHandler = new Handler();

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setMinHeight(int minHeight) {
        editText.setMinHeight(minHeight);
    }

    @Override
    public String toString() {
        if (editText != null && note != null) {
            // identityHashCode tells blocks apart, and both the field text and the bound note text
            // are printed so they can be compared; returns an empty string before setNoteText.
            return "{ContentTextView:" + System.identityHashCode(editText) + "_" + editText.getText().toString() + "_" + note.getText() + "}";
        } else {
            return "";
        }
    }
}
