/*
 * A text view that shows one letter with fixed centered styling and keeps the letter so click
 * handlers can read it back through getLetter.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.gartetor.util.DensityUtils;

public class LetterRadio extends TextView {

    private String letter;

    public LetterRadio(Context context, String letter) {
        super(context);
        this.letter = letter;

        setupStyle();
    }


    private void setupStyle() {
        setGravity(Gravity.CENTER);
        // Padding is 0 on the left, 4 dp at the top and bottom, and 6 dp on the right.
        setPadding(0,
                DensityUtils.dip2px(getContext(), 4),
                DensityUtils.dip2px(getContext(), 6),
                DensityUtils.dip2px(getContext(), 4));
        // The size is in scaled pixels, so it follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);

        setText(this.letter);
        setTextColor(0xFF0099FF);
    }

    public String getLetter() {
        return letter;
    }

}
