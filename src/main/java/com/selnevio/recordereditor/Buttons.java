package com.selnevio.recordereditor;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/** The plain buttons the recorder's screens put in their bars: a text and its click. */
final class Buttons {

    private Buttons() {
    }

    static Button of(Context context, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
