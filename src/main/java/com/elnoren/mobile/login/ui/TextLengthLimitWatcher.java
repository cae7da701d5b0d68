package com.elnoren.mobile.login.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Caps the text at maxLength units, where a character in codes 1 to 126 counts as half a unit and
 * any other character counts as one.
 */
public class TextLengthLimitWatcher implements TextWatcher {

    private int maxLength;
    private EditText editText;

    public TextLengthLimitWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    // ASCII characters count as half, all others as one
    private long measureLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        // The sum is rounded, so 3 ASCII characters (1.5) count as 2 units, and 2 Chinese
        // characters with 1 ASCII character (2.5) count as 3.
        return Math.round(len);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        int c1 = editText.getSelectionStart();   //获取光标所在位置
        int c2 = editText.getSelectionEnd();

        // The listener is removed while deleting so the deletions do not re-enter this method.
        editText.removeTextChangedListener(this);
        // Characters are deleted one at a time just before the cursor (or from the end when the
        // cursor is at the start) until the text fits; this assumes the overflow was typed at the cursor.
        while (measureLength(s.toString()) > maxLength) {
            if (c1 <= 0) {
                s.delete(s.length() - 1, s.length());
                continue;
            }
            s.delete(c1 - 1, c2);
            --c1;
            --c2;
        }

        // The cursor is placed where the deletions stopped, so the cursor stays at the end of the
        // kept text.
        editText.setSelection(c1);
        editText.addTextChangedListener(this);
    }
}
