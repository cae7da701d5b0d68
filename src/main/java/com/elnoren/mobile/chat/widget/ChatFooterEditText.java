/*
 * An input field that intercepts paste from the text menu and inserts the clipboard text after
 * SmileUtils.getSmiledText has converted it into a spannable. Other menu actions use the default
 * behaviour. It also posts a ContextHolder on EventBus whenever its height grows from a non-zero
 * height.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;

import com.elnoren.mobile.note.model.ContextHolder;
import com.elnoren.mobile.chat.util.SmileUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天底部的输入EditText
 */
public class ChatFooterEditText extends AppCompatEditText {
    private final static int ID_SELECT_TEXT_MODE = android.R.id.selectTextMode;
    private final static int ID_SELECT_ALL = android.R.id.selectAll;
    private final static int ID_CUT = android.R.id.cut;
    private final static int ID_COPY = android.R.id.copy;
    private final static int ID_PASTE = android.R.id.paste;

    public ChatFooterEditText(Context context) {
        super(context);
    }

    public ChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == ID_PASTE) {
            // 处理粘贴的内容，文本转换为表情


            int start = 0;
            // When the field is not focused, the range covers all the text, so a paste replaces
            // the whole content.
            int end = getText().length();

            if (isFocused()) {
                final int selStart = getSelectionStart();
                final int selEnd = getSelectionEnd();

                // The selection ends may be reversed, so min and max put them in order. The outer
                // max with 0 keeps a negative position out of the range.
                start = Math.max(0, Math.min(selStart, selEnd));
                end = Math.max(0, Math.max(selStart, selEnd));
            }

            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            // With no clipboard text, nothing is inserted.
            if (text != null) {
                Spannable smiledText = SmileUtils.getSmiledText(getContext(), text);

                final Editable editable = getText();
                Selection.setSelection(getText(), end);
                editable.replace(start, end, smiledText);
            }

            // Returns true even when nothing was inserted, so the default paste never runs.
            return true;
        } else {
            return super.onTextContextMenuItem(id);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Requiring oldh > 0 skips the first layout, where the previous height is 0. Only real
        // growth triggers the event.
        if(h > oldh && oldh > 0) EventBus.getDefault().post(new ContextHolder(getContext()));
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }
}
