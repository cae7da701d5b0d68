/*
 * A grid keypad backed by KeyboardAdapter. A tap reads the tapped item's string and ignores empty
 * cells. The key "del" goes to onDelete, and any other key goes to onInput with its text.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.mobile.notify.ui.KeyboardAdapter;

public class KeyboardView extends GridView {
    private KeyboardAdapter keyboardAdapter;
    private KeyboardView.InputListener inputListener;

    public KeyboardView(Context context) {
        super(context);
    }

    /**
     * Only this constructor, the one used when inflating from XML, installs the adapter and the
     * tap handling.
     */
    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeys();
    }

    /**
     * Can be set at any time; while it is null, taps are dropped.
     */
    public void setOnInputChanged(KeyboardView.InputListener inputChanged) {
        this.inputListener = inputChanged;
    }

    private void initKeys() {
        keyboardAdapter = new KeyboardAdapter();
        setAdapter(keyboardAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keys are compared by their toString text, so an empty string marks a blank cell.
                String key = parent.getItemAtPosition(position).toString();
                if ("".equals(key)) {
                    return;
                }
                if ("del".equals(key)) {
                    if (inputListener != null) {
                        inputListener.onDelete();
                    }
                } else {
                    if (inputListener != null) {
                        inputListener.onInput(key);
                    }
                }
            }
        });
    }

    public interface InputListener {
        void onDelete();

        void onInput(String key);
    }
}
