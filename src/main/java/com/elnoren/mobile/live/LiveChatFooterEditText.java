/*
 * Edit text for the live chat bar. It rebuilds its text with SmileUtils after a paste and reports
 * a back key release to a KeyPreImeListener.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.elnoren.mobile.chat.util.SmileUtils;

class LiveChatFooterEditText extends AppCompatEditText {
    private static final int pasteMenuId = android.R.id.paste;
    private KeyPreImeListener keyPreImeListener;

    public LiveChatFooterEditText(Context context) {
        super(context);
    }

    public LiveChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The default handling runs first, so on paste the clipboard text is already in place when
        // the whole text is rebuilt. True is returned for every menu id.
        super.onTextContextMenuItem(id);

        if (id == pasteMenuId) {
            setText(SmileUtils.getSmiledText(getContext(), this.getText()));
        }

        return true;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Both branches return false, so the back key still goes on to the input method after the
        // listener is told.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (null != keyPreImeListener) {
                keyPreImeListener.onBackPressed();
            }

            return false;
        }
        return false;
    }

    public void setKeyPreImeListener(KeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

    public interface KeyPreImeListener {
        void onBackPressed();
    }
}
