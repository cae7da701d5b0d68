/*
 * EditText that, on a paste from the text context menu, lets the normal paste run and then hands
 * the field's whole resulting text to a callback. Every other menu action goes straight to the
 * superclass.
 */
package com.elnoren.mobile.note.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public final class Listen2PasteEditText extends EditText {
    private static final String TAG = "Listen2PasteEditText";
    /**
     * Set through setIClipCallback; while it is null, pastes are not reported.
     */
    public PasteCallback pasteCallback;
    private Context context;

    public Listen2PasteEditText(Context context) {
        super(context);
        this.context = context;
    }

    public Listen2PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        if (id == android.R.id.paste) {
            int start = getSelectionStart();

            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Empty if the clipboard has no clip or the first item has no text. The value is
            // never used.
            ClipData clip = clipboard.getPrimaryClip();
            CharSequence clipText = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
            String pasteString = clipText != null ? clipText.toString() : "";


            boolean result = super.onTextContextMenuItem(android.R.id.paste);

            // The callback receives the entire field text after pasting, not only the pasted part.
            SpannableString ss = new SpannableString(getText());
            if (pasteCallback != null) {
                pasteCallback.onPaste(ss.toString());
            }

            // Reports the paste as handled whatever the superclass returned.
            return true;
        } else {

            return super.onTextContextMenuItem(id);
        }

    }

    public void setIClipCallback(PasteCallback pasteCallback) {
        this.pasteCallback = pasteCallback;
    }

    public interface PasteCallback {
        void onPaste(String result);

    }
}
